/*
 * Replacement for the SlidingMenu library (jfeinstein): a small working version without
 * animation. It holds the content above a menu on each side. showMenu() shows the primary
 * (behind) menu, on the left unless the mode is RIGHT; showSecondaryMenu() shows the secondary
 * menu on the right. The shown menu is made visible and the content is moved aside so that only
 * the behind offset of it stays on screen. A tap on that part of the content returns to the
 * content. With touch mode FULLSCREEN (MARGIN: from the screen edges only) a horizontal drag on
 * the content, not on an ignored view, opens the menu on that side: a drag to the right the left
 * menu, a drag to the left the right menu, as the mode allows.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class SlidingMenu extends ViewGroup {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private static final int SHOW_CONTENT = 0;
	private static final int SHOW_MENU = 1;
	private static final int SHOW_SECONDARY = 2;

	private final FrameLayout mMenuFrame;
	private final FrameLayout mSecondaryFrame;
	private final FrameLayout mContentFrame;

	private int mMode = LEFT;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private int mShowing = SHOW_CONTENT;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadow;
	private Drawable mSecondaryShadow;
	private float mScrollScale;
	private float mFadeDegree;
	private final ArrayList<View> mIgnoredViews = new ArrayList<View>();

	private final int mTouchSlop;
	private final int mMarginWidth;
	private float mDownX, mDownY;
	private boolean mCanDrag;
	private boolean mTapOnContent;

	public SlidingMenu(Context context) {
		super(context);
		mMenuFrame = new FrameLayout(context);
		mSecondaryFrame = new FrameLayout(context);
		mContentFrame = new FrameLayout(context);
		// the content is added last so that it is drawn above the menus
		addView(mMenuFrame);
		addView(mSecondaryFrame);
		addView(mContentFrame);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMarginWidth = (int) (48 * getResources().getDisplayMetrics().density);
		updateVisibility();
	}

	/** The view shown above the menus (SlidingFragmentActivity.setContentView). */
	public void setContent(View v, ViewGroup.LayoutParams params) {
		mContentFrame.removeAllViews();
		mContentFrame.addView(v, params);
	}

	/** The primary menu (SlidingFragmentActivity.setBehindContentView). */
	public void setMenu(View v) {
		mMenuFrame.removeAllViews();
		mMenuFrame.addView(v, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setSecondaryMenu(int res) {
		mSecondaryFrame.removeAllViews();
		LayoutInflater.from(getContext()).inflate(res, mSecondaryFrame, true);
	}

	public void setMode(int mode) {
		mMode = mode;
		requestLayout();
	}

	public void setTouchModeAbove(int i) {
		mTouchMode = i;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setSecondaryShadowDrawable(int resId) {
		mSecondaryShadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/**
	 * Stored only: the menu never moves with the content here, unlike the library, which scrolls
	 * it by this fraction of the content's move.
	 */
	public void setBehindScrollScale(float f) {
		mScrollScale = f;
	}

	/**
	 * Stored only: the menu is never dimmed here, unlike the library, which fades it as it opens.
	 */
	public void setFadeDegree(float f) {
		mFadeDegree = f;
	}

	public void addIgnoredView(View v) {
		if (!mIgnoredViews.contains(v))
			mIgnoredViews.add(v);
	}

	public void showMenu() {
		show(SHOW_MENU);
	}

	public void showSecondaryMenu() {
		show(SHOW_SECONDARY);
	}

	public void showContent() {
		show(SHOW_CONTENT);
	}

	public boolean isMenuShowing() {
		return mShowing != SHOW_CONTENT;
	}

	private void show(int which) {
		mShowing = which;
		updateVisibility();
		requestLayout();
		invalidate();
	}

	private void updateVisibility() {
		mMenuFrame.setVisibility(mShowing == SHOW_MENU ? View.VISIBLE : View.INVISIBLE);
		mSecondaryFrame.setVisibility(mShowing == SHOW_SECONDARY ? View.VISIBLE : View.INVISIBLE);
	}

	private boolean menuOnRight() {
		return mMode == RIGHT;
	}

	/** The menu shown at a side, or SHOW_CONTENT when the mode has none there. */
	private int menuAt(boolean right) {
		if (right) {
			if (mMode == RIGHT)
				return SHOW_MENU;
			if (mMode == LEFT_RIGHT)
				return SHOW_SECONDARY;
			return SHOW_CONTENT;
		}
		return mMode == RIGHT ? SHOW_CONTENT : SHOW_MENU;
	}

	private int menuWidth(int width) {
		return Math.max(0, width - mBehindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		int menuW = MeasureSpec.makeMeasureSpec(menuWidth(width), MeasureSpec.EXACTLY);
		mContentFrame.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
		mMenuFrame.measure(menuW, h);
		mSecondaryFrame.measure(menuW, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int menuW = menuWidth(width);
		if (menuOnRight())
			mMenuFrame.layout(width - menuW, 0, width, height);
		else
			mMenuFrame.layout(0, 0, menuW, height);
		mSecondaryFrame.layout(width - menuW, 0, width, height);

		int shift = 0;
		if (mShowing == SHOW_MENU)
			shift = menuOnRight() ? -menuW : menuW;
		else if (mShowing == SHOW_SECONDARY)
			shift = -menuW;
		mContentFrame.layout(shift, 0, shift + width, height);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShowing == SHOW_CONTENT || mShadowWidth <= 0)
			return;
		int left = mContentFrame.getLeft();
		int right = mContentFrame.getRight();
		Drawable d;
		if (left > 0) {
			d = mShowing == SHOW_SECONDARY && mSecondaryShadow != null ? mSecondaryShadow : mShadow;
			if (d != null)
				d.setBounds(left - mShadowWidth, 0, left, getHeight());
		} else {
			d = mShowing == SHOW_SECONDARY ? mSecondaryShadow : mShadow;
			if (d != null)
				d.setBounds(right, 0, right + mShadowWidth, getHeight());
		}
		if (d != null)
			d.draw(canvas);
	}

	private boolean onContent(MotionEvent ev) {
		return ev.getX() >= mContentFrame.getLeft() && ev.getX() < mContentFrame.getRight();
	}

	private boolean onIgnoredView(MotionEvent ev) {
		Rect rect = new Rect();
		for (View v : mIgnoredViews) {
			if (!v.isShown())
				continue;
			rect.set(0, 0, v.getWidth(), v.getHeight());
			try {
				offsetDescendantRectToMyCoords(v, rect);
			} catch (IllegalArgumentException e) {
				continue;
			}
			if (rect.contains((int) ev.getX(), (int) ev.getY()))
				return true;
		}
		return false;
	}

	/** Opens the menu at the side the drag points away from; true when a menu opened. */
	private boolean checkDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy))
			return false;
		mCanDrag = false;
		int which = menuAt(dx < 0);
		if (which == SHOW_CONTENT)
			return false;
		// The menu opens at once past the touch slop, while the library's menu follows the finger.
		show(which);
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTapOnContent = false;
			mCanDrag = false;
			if (mShowing != SHOW_CONTENT) {
				if (onContent(ev)) {
					mTapOnContent = true;
					return true;
				}
				return false;
			}
			if (mTouchMode == TOUCHMODE_FULLSCREEN)
				mCanDrag = !onIgnoredView(ev);
			else if (mTouchMode == TOUCHMODE_MARGIN)
				mCanDrag = mDownX < mMarginWidth || mDownX > getWidth() - mMarginWidth;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mCanDrag && mShowing == SHOW_CONTENT)
				return checkDrag(ev);
			return false;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return mCanDrag || mTapOnContent;
		case MotionEvent.ACTION_MOVE:
			if (mCanDrag && mShowing == SHOW_CONTENT)
				checkDrag(ev);
			return true;
		case MotionEvent.ACTION_UP:
			if (mTapOnContent && mShowing != SHOW_CONTENT && onContent(ev))
				showContent();
			mTapOnContent = false;
			mCanDrag = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mTapOnContent = false;
			mCanDrag = false;
			return true;
		}
		return true;
	}
}
