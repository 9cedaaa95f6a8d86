/*
 * Splash activity that switches to HomeScreen after two seconds. If it is not the task root it
 * closes at once instead.
 */
package com.sellero.ashtachamma;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class SplashScreen extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Finishing here keeps a second launch from stacking another splash on a task that is
		// already running.
		if (!isTaskRoot()) {
			finish();
			return;
		}
		// The title feature must be requested before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash_screen);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(getApplicationContext(), HomeScreen.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}, 2000);
	}

	/**
	 * Left empty so the back button cannot leave the splash screen before the delayed switch.
	 */
	@Override
	public void onBackPressed(){
		
	}
}
