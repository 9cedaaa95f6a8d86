/*
 * A game piece: its owner colour, its number within that colour and its board cell. It lazily
 * builds one ImageView whose drawable depends on both and reuses that view on later calls.
 */
package com.sellero.ashtachamma;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sellero.ashtachamma.animators.BounceAnimator;

public class Piece {
	public Player player = Player.BLUE;
	public int index = 1;
	public Point position = new Point(2, 4);
	private ImageView iv = null;
	
	public Piece(Player player, int index, Point position){
		this.player = player;
		this.index = index;
		this.position = position;
	}
	
	public View getView(Context activity){
		// Integer division: a portrait width of 1080 gives 1080 / 5 = 216, 216 / 4 = 54, plus 4 =
		// 58 pixels. The size is only applied when the view is first created.
		int size = DynamicUIHandler.GetScreenWidth(activity) / 5 / 4 + 4;
		if(iv == null){
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
			iv = new ImageView(activity);
			iv.setLayoutParams(lp);
			switch(player){
			case BLUE:
				// Any index other than 1, 2 or 3 shows the fourth drawable.
				iv.setImageResource(index == 1 ? R.drawable.piece_blue_1 : (index == 2 ? R.drawable.piece_blue_2 : (index == 3 ? R.drawable.piece_blue_3 : R.drawable.piece_blue_4)));
				break;
			case GREEN:
				iv.setImageResource(index == 1 ? R.drawable.piece_green_1 : (index == 2 ? R.drawable.piece_green_2 : (index == 3 ? R.drawable.piece_green_3 : R.drawable.piece_green_4)));
				break;
			case RED:
				iv.setImageResource(index == 1 ? R.drawable.piece_red_1 : (index == 2 ? R.drawable.piece_red_2 : (index == 3 ? R.drawable.piece_red_3 : R.drawable.piece_red_4)));
				break;
			case YELLOW:
				iv.setImageResource(index == 1 ? R.drawable.piece_yellow_1 : (index == 2 ? R.drawable.piece_yellow_2 : (index == 3 ? R.drawable.piece_yellow_3 : R.drawable.piece_yellow_4)));
				break;
			}
			// Lets click or layout code get back to this Piece from the view.
			iv.setTag(this);
		}
		else if(iv.getParent() != null && iv.getParent() instanceof ViewGroup){
			((ViewGroup)iv.getParent()).removeView(iv);
		}
		return iv;
	}
	
	public void playAnimation(){
		// Does nothing until getView has created the view.
		if(iv != null){
			BounceAnimator anim = new BounceAnimator();
			anim.setDuration(2000L);
			anim.prepare(iv);
			anim.animate();
		}
	}
}
