package com.sellero.ashtachamma.animators;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.BounceInterpolator;

/**
 * Drops the prepared view from a third of its height above its place and lets it bounce to rest
 * over the set duration.
 */
public class BounceAnimator {
	private long duration = 1000L;
	private View target = null;

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void prepare(View target) {
		this.target = target;
	}

	public void animate() {
		if (target == null)
			return;
		float height = target.getLayoutParams() != null ? target.getLayoutParams().height : target.getHeight();
		ObjectAnimator animator = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, -height / 3f, 0f);
		animator.setInterpolator(new BounceInterpolator());
		animator.setDuration(duration);
		animator.start();
	}
}
