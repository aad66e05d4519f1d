package com.dordemex.application.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Gives a layout an entrance animation when it first appears.
 */
public class SwitchAnimationUtil {
	private static final long DURATION = 300;

	public enum AnimationType {
		SCALE
	}

	/**
	 * Animates each direct child of root, or root itself when it has no children.
	 */
	public void startAnimation(View root, AnimationType type) {
		if (root instanceof ViewGroup && ((ViewGroup) root).getChildCount() > 0) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				group.getChildAt(i).startAnimation(createAnimation(type));
			}
		} else {
			root.startAnimation(createAnimation(type));
		}
	}

	private Animation createAnimation(AnimationType type) {
		// SCALE is the only type: grow from nothing to full size around the centre.
		ScaleAnimation animation = new ScaleAnimation(0f, 1f, 0f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(DURATION);
		return animation;
	}
}
