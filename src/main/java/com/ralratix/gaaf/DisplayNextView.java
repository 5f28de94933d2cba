/*
 * Runs the second half of a flip between two child layouts. When the first animation ends, it
 * posts SwapViews to the container. SwapViews starts a Rotate3dAnimation around the container's
 * center and swaps which child is visible. isFirstView sets the rotation's starting angle and
 * decides which child is hidden and which is shown.
 */
package com.ralratix.gaaf;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

public class DisplayNextView implements Animation.AnimationListener {

	LinearLayout mContainer;
	boolean isFirstView;

	LinearLayout relChild1;
	LinearLayout  relChild2;
	
	public DisplayNextView(boolean isFirstView,LinearLayout mContainer,LinearLayout relChild1,LinearLayout relChild2) {
		this.mContainer = mContainer;
		this.relChild1=relChild1;
		this.relChild2=relChild2;
		this.isFirstView = isFirstView;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {

		// Posting runs the swap on the container's message queue after this callback returns, not
		// inside the ending animation.
		mContainer.post(new SwapViews());
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	public class SwapViews implements Runnable {

		public void run() {
			// The center is read when the swap runs, so a 400 by 300 container rotates around
			// (200, 150).
			final float centerX = mContainer.getWidth() / 2.0f;
			final float centerY = mContainer.getHeight() / 2.0f;
			Rotate3dAnimation rotation;

			if (isFirstView) {
				 rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 310.0f, false);

			} else {
				rotation= new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
			}

			rotation.setDuration(1500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			mContainer.startAnimation(rotation);


			// GONE takes the hidden child out of layout, so the shown child gets the container's
			// full space.
			if (isFirstView) {
				relChild1.setVisibility(View.GONE);
				relChild2.setVisibility(View.VISIBLE);	
			} else {
				relChild2.setVisibility(View.GONE);		
				relChild1.setVisibility(View.VISIBLE);			
			}
			
		}
	}
}
