/*
 * Draws a centred row of circles for ViewFlow, which calls setCount with its real-item count and
 * onSwitched after each switch. Both setters invalidate so the next onDraw shows the change, and
 * setCount also requests layout because the measured width grows with the count.
 */
package com.dordemex.application.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a ViewFlow, one per real item. The current item is filled, the others are
 * outlined.
 */
public class CircleFlowIndicator extends View {
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private final float mSpacing;
	private int mCount = 0;
	private int mCurrent = 0;

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mRadius = 4 * density;
		mSpacing = 8 * density;
		mFillPaint.setStyle(Paint.Style.FILL);
		mFillPaint.setColor(Color.WHITE);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeWidth(density);
		mStrokePaint.setColor(Color.WHITE);
	}

	/**
	 * Sets the number of dots.
	 */
	public void setCount(int count) {
		// Negative counts become zero; onDraw then draws nothing and the width is just the padding
		// plus two pixels.
		mCount = Math.max(0, count);
		requestLayout();
		invalidate();
	}

	/**
	 * Marks the dot at realIndex as current.
	 */
	public void onSwitched(int realIndex) {
		mCurrent = realIndex;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example at density 2 (radius 8, spacing 16) with three dots: 3*16 + 2*16 + 2 = 82 pixels
		// plus padding.
		int width = (int) (mCount * 2 * mRadius + Math.max(0, mCount - 1) * mSpacing + 2)
				+ getPaddingLeft() + getPaddingRight();
		int height = (int) (2 * mRadius + 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCount == 0) {
			return;
		}
		float total = mCount * 2 * mRadius + (mCount - 1) * mSpacing;
		// Starts at the centre of the first dot so the row sits in the middle of the whole width;
		// padding only affects the vertical centre.
		float x = (getWidth() - total) / 2 + mRadius;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < mCount; i++) {
			// Circles are drawn one pixel smaller than mRadius; a current index outside
			// 0..mCount-1 leaves every dot outlined.
			canvas.drawCircle(x, y, mRadius - 1, i == mCurrent ? mFillPaint : mStrokePaint);
			x += 2 * mRadius + mSpacing;
		}
	}
}
