/*
 * Shows one adapter view at a time. showPosition clamps a position to the adapter range, replaces
 * the single child with the adapter's view for it (no recycled view is passed), sizes it to this
 * view and then notifies the listener and indicator. Positions change through setSelection, the
 * data observer, a main-thread timer that steps forward every mTimeSpan ms, and swipes wider than
 * a quarter of the width. During a touch the outer ViewPager is asked not to intercept, so
 * horizontal drags stay here.
 */
package com.dordemex.application.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Banner view that shows one adapter view at a time. It switches on horizontal swipes and, once
 * started, on a timer. Positions are adapter positions; listeners get position % sideBuffer.
 */
public class ViewFlow extends AdapterView<Adapter> {
	private Adapter mAdapter;
	private View mCurrentView;
	private int mCurrentPosition = 0;
	/**
	 * Zero turns off the listener and indicator calls in showPosition.
	 */
	private int mSideBuffer = 0;
	private long mTimeSpan = 3000;
	private boolean mAutoFlow = false;
	private ViewPager mViewPager;
	private CircleFlowIndicator mIndicator;
	private ViewSwitchListener mListener;
	private final int mTouchSlop;
	private float mDownX;
	private boolean mDragging = false;
	/**
	 * Bound to the main looper, so the timer runnable runs on the UI thread whichever thread
	 * starts it.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Called after each switch with the shown view and the real item index.
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			showPosition(mCurrentPosition);
		}
	};

	private final Runnable mFlowRunnable = new Runnable() {
		@Override
		public void run() {
			// At the adapter's last position the clamp in showPosition keeps the banner there
			// while the timer keeps firing.
			showPosition(mCurrentPosition + 1);
			// Reposts itself, so the chain runs until removeCallbacks in onDetachedFromWindow or
			// startAutoFlowTimer.
			mHandler.postDelayed(this, mTimeSpan);
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * The outer pager is kept from intercepting touches that start in this view.
	 */
	public void setViewPager(ViewPager pager) {
		mViewPager = pager;
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
		if (mIndicator != null) {
			mIndicator.setCount(mSideBuffer);
		}
	}

	public void setTimeSpan(long ms) {
		mTimeSpan = ms;
	}

	/**
	 * Sets the number of real items; the adapter itself may report a much larger count.
	 */
	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
		if (mIndicator != null) {
			mIndicator.setCount(sideBuffer);
		}
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		mListener = listener;
	}

	/**
	 * Advances to the next position every timeSpan ms on the main thread.
	 */
	public void startAutoFlowTimer() {
		mAutoFlow = true;
		// Removing first keeps repeated calls from queueing a second chain of runnables.
		mHandler.removeCallbacks(mFlowRunnable);
		mHandler.postDelayed(mFlowRunnable, mTimeSpan);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// Unregisters from the old adapter so its changes no longer rebuild this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Keeps the current position across adapter swaps, clamped to the new count.
		showPosition(mCurrentPosition);
	}

	@Override
	public View getSelectedView() {
		return mCurrentView;
	}

	@Override
	public void setSelection(int position) {
		mCurrentPosition = position;
		showPosition(position);
	}

	private void showPosition(int position) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		// Example with 5 adapter items: position 7 becomes 4 and -1 becomes 0.
		mCurrentPosition = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
		// The InLayout variants change children without requesting a layout pass, so the child is
		// measured and laid out by hand below.
		removeAllViewsInLayout();
		View child = mAdapter.getView(mCurrentPosition, null, this);
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, -1, lp, true);
		mCurrentView = child;
		// Before the first layout the size is zero; onMeasure and onLayout then size the child
		// again.
		layoutChild(child, getWidth(), getHeight());
		invalidate();
		if (mSideBuffer > 0) {
			// Example: with 3 real items, adapter position 7 reports index 1.
			int realIndex = mCurrentPosition % mSideBuffer;
			if (mListener != null) {
				mListener.onSwitched(child, realIndex);
			}
			if (mIndicator != null) {
				mIndicator.onSwitched(realIndex);
			}
		}
	}

	private void layoutChild(View child, int width, int height) {
		child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		child.layout(0, 0, width, height);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(
					MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (int i = 0; i < getChildCount(); i++) {
			// Each child fills the whole view from its own origin.
			getChildAt(i).layout(0, 0, right - left, bottom - top);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts only if startAutoFlowTimer ran before, because detaching removed the runnable.
		if (mAutoFlow) {
			startAutoFlowTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The timer resumes if the view is attached again.
		mHandler.removeCallbacks(mFlowRunnable);
		super.onDetachedFromWindow();
	}

	private void setPagerBlocked(boolean blocked) {
		if (mViewPager != null) {
			mViewPager.requestDisallowInterceptTouchEvent(blocked);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDragging = false;
			// Blocked from the first DOWN, before the direction is known, and released on UP or
			// CANCEL.
			setPagerBlocked(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Taps stay with the child so its click listener still fires.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			setPagerBlocked(false);
			break;
		default:
			break;
		}
		// Once this returns true, the rest of the gesture goes to onTouchEvent and the child gets
		// a cancel.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			setPagerBlocked(true);
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - mDownX;
			// Integer division: on a 720-pixel view the limit is 180, so a 200-pixel swipe
			// switches and a 150-pixel one does not.
			if (Math.abs(dx) > getWidth() / 4) {
				// Swiping left shows the next item, swiping right the previous one.
				showPosition(dx < 0 ? mCurrentPosition + 1 : mCurrentPosition - 1);
			}
			mDragging = false;
			setPagerBlocked(false);
			break;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			setPagerBlocked(false);
			break;
		default:
			break;
		}
		// Claims every event so the UP that decides the swipe reaches this view.
		return true;
	}
}
