package com.dordemex.application.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Plays a short press animation on a view and reports the click once it has finished.
 */
public class ButtonClickAnimationUtil {

	/**
	 * Receives the clicked view after the animation ends.
	 */
	public interface ClickAnimation {
		void onClick(View v);
	}

	/**
	 * Scales the view down to 90% and back over 200 ms, then calls callback.onClick with the
	 * same view.
	 */
	public static void animateClickView(final View v, final ClickAnimation callback) {
		ScaleAnimation animation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(100);
		animation.setRepeatCount(1);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				callback.onClick(v);
			}
		});
		v.startAnimation(animation);
	}
}
