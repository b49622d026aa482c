/*
 * Pages horizontally through an adapter, keeping only the selected view and its neighbours as
 * children, placed one view-width apart. setSelection rebuilds those children, hands the old ones
 * back as convertViews, resets the scroll and tells the indicator. A horizontal drag scrolls the
 * group by the finger's travel. On lift, a fast fling or a drag past half the width selects the
 * neighbour. The auto-flow runnable advances one item per time span on the main looper and is
 * removed on detach. If the timer was started, it is restarted on attach.
 */
package com.nortedor.app110.view.switchingpic;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * 横向翻页的轮播控件：显示适配器中当前位置的View，左右滑动（快速滑动或拖过一半）翻到相邻一项，
 * 只保留当前项及其左右相邻两项作为子View。startAutoFlowTimer 后每隔 timeSpan 自动翻到下一项。
 */
public class ViewFlow extends AdapterView<Adapter> {

	/** 切换到新位置时的回调 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	public Activity activity;

	private Adapter mAdapter;
	/**
	 * ViewFlow itself only stores this value. The indicator reads it as its dot count, while the
	 * flow always keeps one neighbour per side.
	 */
	private int mSideBuffer = 1;
	private FlowIndicator mIndicator;
	private long mTimeSpan = 3000;
	private int mCurrentPos;
	/**
	 * Adapter position of child 0, either mCurrentPos or one less. onLayout places every child
	 * relative to it.
	 */
	private int mFirstPos;
	private View mCurrentView;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mTimerOn = false;
	private boolean mTouching = false;
	private boolean mDragging = false;
	private float mDownX, mDownY;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;

	private final Runnable mAutoFlow = new Runnable() {
		@Override
		public void run() {
			// Skips while detached, while a finger is down, or at the adapter's last item.
			if (getWindowToken() != null && !mTouching && mAdapter != null
					&& mCurrentPos + 1 < mAdapter.getCount()) {
				setSelection(mCurrentPos + 1);
			}
			// Reposts itself even when it skips, so the cycle keeps going until
			// onDetachedFromWindow removes it.
			mHandler.postDelayed(this, mTimeSpan);
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration conf = ViewConfiguration.get(context);
		mTouchSlop = conf.getScaledTouchSlop();
		// Four times the platform minimum, so only a clearly fast swipe flips a page without a
		// half-width drag.
		mMinFlingVelocity = conf.getScaledMinimumFlingVelocity() * 4;
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		// Builds the first children. With a null or empty adapter setSelection returns and leaves
		// the existing children in place.
		setSelection(0);
	}

	/** 实际的项目数（适配器的数目为 Integer.MAX_VALUE，循环显示） */
	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
	}

	int getSideBuffer() {
		return mSideBuffer;
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		mIndicator = indicator;
		mIndicator.setViewFlow(this);
		if (mAdapter != null) {
			mIndicator.onSwitched(mCurrentView, mCurrentPos);
		}
	}

	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		mTimerOn = true;
		// Removing first keeps a repeated call from queueing a second copy of the runnable.
		mHandler.removeCallbacks(mAutoFlow);
		mHandler.postDelayed(mAutoFlow, mTimeSpan);
	}

	@Override
	public View getSelectedView() {
		return mCurrentView;
	}

	@Override
	public int getSelectedItemPosition() {
		return mCurrentPos;
	}

	@Override
	public void setSelection(int position) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		mCurrentPos = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
		ArrayList<View> recycled = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			recycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		mFirstPos = Math.max(0, mCurrentPos - 1);
		// One past the current position, but never past the adapter's last index. Current 0 of a
		// single item gives last 0 and one child.
		int last = (int) Math.min((long) mAdapter.getCount() - 1, (long) mCurrentPos + 1);
		for (int p = mFirstPos; p <= last; p++) {
			// Old children are handed to the adapter in order as convertViews, and any left over
			// are dropped.
			View convert = recycled.isEmpty() ? null : recycled.remove(0);
			View child = mAdapter.getView(p, convert, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, lp, true);
			if (p == mCurrentPos) {
				mCurrentView = child;
			}
		}
		scrollTo(0, 0);
		requestLayout();
		invalidate();
		if (mIndicator != null) {
			mIndicator.onSwitched(mCurrentView, mCurrentPos);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// With current 5 and first 4, the three children land at −w, 0 and +w, so scrollX 0
			// shows the current one.
			int left = (mFirstPos + i - mCurrentPos) * width;
			child.layout(left, 0, left + width, child.getMeasuredHeight());
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			mIndicator.onScrolled(h, v, oldh, oldv);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mTimerOn) {
			startAutoFlowTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mAutoFlow);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		trackVelocity(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTouching = true;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			// Takes over only for a mostly horizontal move past the touch slop, and asks ancestors
			// not to intercept the rest of the gesture.
			if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				mDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			break;
		}
		// Once this returns true, the rest of the gesture goes to onTouchEvent.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAdapter == null) {
			return false;
		}
		trackVelocity(ev);
		int width = getWidth();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTouching = true;
			return true;
		case MotionEvent.ACTION_MOVE:
			mDragging = true;
			int scroll = (int) (mDownX - ev.getX());
			// At the first item, a rightward drag is clamped to 0. Either way the scroll is kept
			// within one width.
			if (mCurrentPos == 0) {
				scroll = Math.max(0, scroll);
			}
			scrollTo(Math.max(-width, Math.min(width, scroll)), 0);
			return true;
		case MotionEvent.ACTION_UP:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			int offset = getScrollX();
			// A positive offset means the content moved left, toward the next item, and a negative
			// x velocity is a leftward fling. With width 720, an offset of 400 selects the next
			// item.
			if ((offset > width / 2 || velocity < -mMinFlingVelocity)
					&& mCurrentPos + 1 < mAdapter.getCount()) {
				setSelection(mCurrentPos + 1);
			} else if ((offset < -width / 2 || velocity > mMinFlingVelocity)
					&& mCurrentPos > 0) {
				setSelection(mCurrentPos - 1);
			} else {
				// When no page change applies, the content snaps back without animation.
				scrollTo(0, 0);
			}
			endTouch();
			return true;
		case MotionEvent.ACTION_CANCEL:
			scrollTo(0, 0);
			endTouch();
			return true;
		}
		return true;
	}

	private void trackVelocity(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void endTouch() {
		mTouching = false;
		mDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
