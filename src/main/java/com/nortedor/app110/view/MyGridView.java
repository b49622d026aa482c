/*
 * A GridView that measures itself to the full height of all its rows, so an enclosing scroll
 * container does the scrolling; the ScrollView given through setParentScrollView is only stored.
 */
package com.nortedor.app110.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ScrollView;

/**
 * 展开全部高度的 GridView，放在 ScrollView 或列表中使用；滚动由外层 ScrollView 负责
 */
public class MyGridView extends GridView {

	/** The ScrollView that scrolls this grid; the grid itself never scrolls. */
	private ScrollView parentScrollView;

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setParentScrollView(ScrollView parentScrollView) {
		this.parentScrollView = parentScrollView;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a very large size makes GridView report the height of every row instead of
		// a scrolling window; the value is shifted right by two because a MeasureSpec keeps its
		// mode in the top two bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
