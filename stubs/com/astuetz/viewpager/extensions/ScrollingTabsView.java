/*
 * Replacement for ViewPagerExtensions' ScrollingTabsView: a horizontally scrolling row of tabs,
 * one per page of a ViewPager, each made by the TabsAdapter. A tap on a tab shows its page.
 * setViewPager sets a page change listener that selects the tab of the shown page; an app that
 * sets its own listener on the pager afterwards calls selectTab itself.
 */
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class ScrollingTabsView extends HorizontalScrollView {
	private LinearLayout mContainer;
	private TabsAdapter mAdapter;
	private ViewPager mPager;

	public ScrollingTabsView(Context context) {
		this(context, null);
	}

	public ScrollingTabsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mContainer, new HorizontalScrollView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(TabsAdapter adapter) {
		mAdapter = adapter;
		if (mPager != null)
			initTabs();
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		initTabs();
	}

	private void initTabs() {
		mContainer.removeAllViews();
		if (mAdapter == null || mPager == null || mPager.getAdapter() == null)
			return;
		int count = mPager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			View tab = mAdapter.getView(i);
			tab.setFocusable(true);
			tab.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			mContainer.addView(tab, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		selectTab(mPager.getCurrentItem());
	}

	public void selectTab(int position) {
		int count = mContainer.getChildCount();
		for (int i = 0; i < count; i++)
			mContainer.getChildAt(i).setSelected(i == position);
		if (position < 0 || position >= count)
			return;
		final View tab = mContainer.getChildAt(position);
		post(new Runnable() {
			public void run() {
				int x = getScrollX();
				if (tab.getLeft() < x)
					scrollTo(tab.getLeft(), 0);
				else if (tab.getRight() > x + getWidth())
					scrollTo(tab.getRight() - getWidth(), 0);
			}
		});
	}
}
