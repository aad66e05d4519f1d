package com.dordemex.application.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Horizontal layout that scrolls its first child, normally a TextView, from the right edge to
 * the left until it has left the view, then repeats after a pause.
 */
public class MarqueeView extends LinearLayout {
	private int mPause = 1000;
	private int mSpeed = 10;
	private boolean mPendingStart = false;

	public MarqueeView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public MarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Keeps the text on one line so it can be wider than this view.
		if (getChildCount() > 0 && getChildAt(0) instanceof TextView) {
			((TextView) getChildAt(0)).setSingleLine(true);
		}
	}

	/**
	 * Sets the pause before each run, in milliseconds.
	 */
	public void setPauseBetweenAnimations(int ms) {
		mPause = Math.max(0, ms);
	}

	/**
	 * Sets the scroll speed in units of 10 dp per second.
	 */
	public void setSpeed(int speed) {
		mSpeed = Math.max(1, speed);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The child gets its full width, so long text is not cut off; the part outside is clipped.
		if (getChildCount() > 0) {
			View child = getChildAt(0);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mPendingStart && getWidth() > 0) {
			mPendingStart = false;
			startMarquee();
		}
	}

	/**
	 * Starts scrolling. If this view has no width yet, it starts after the next layout.
	 */
	public void startMarquee() {
		if (getChildCount() == 0) {
			return;
		}
		if (getWidth() == 0) {
			mPendingStart = true;
			return;
		}
		View child = getChildAt(0);
		int width = getWidth();
		int textWidth = child.getMeasuredWidth();
		float pixelsPerSecond = mSpeed * 10 * getResources().getDisplayMetrics().density;
		long duration = Math.max(1, (long) ((width + textWidth) * 1000 / pixelsPerSecond));
		// The child starts just past the right edge and ends just past the left edge.
		TranslateAnimation animation = new TranslateAnimation(width - child.getLeft(),
				-textWidth - child.getLeft(), 0, 0);
		animation.setDuration(duration);
		animation.setInterpolator(new LinearInterpolator());
		// The start offset also applies before each repeat, which gives the pause.
		animation.setStartOffset(mPause);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.RESTART);
		child.startAnimation(animation);
	}
}
