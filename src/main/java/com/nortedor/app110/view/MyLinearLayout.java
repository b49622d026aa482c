/*
 * A flow layout that places visible children left to right and starts a new row when the next
 * child would pass the content width. onMeasure and onLayout apply the same wrapping rule, so each
 * child lands on the row it was measured for. Children marked GONE are skipped in both passes and
 * take no space.
 */
package com.nortedor.app110.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的布局：子视图从左到右排列，一行放不下时换到下一行
 */
public class MyLinearLayout extends ViewGroup {

	/** Gap between neighbouring children, across and down. */
	private int spacing;

	public MyLinearLayout(Context context) {
		this(context, null);
	}

	public MyLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				context.getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With no width limit, every child fits on a single row.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec);
		int contentWidth = maxWidth - getPaddingLeft() - getPaddingRight();

		int usedWidest = 0;
		int x = 0;
		int y = 0;
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			// A new row starts only if the current row already holds a child, so an over-wide
			// child sits alone on its row. With contentWidth 300, spacing 16 and three 120-wide
			// children, x goes 0, 136, 272, and 272 + 120 > 300 moves the third child to row two.
			if (x > 0 && x + w > contentWidth) {
				y += rowHeight + spacing;
				x = 0;
				rowHeight = 0;
			}
			// Right edge of the widest row, without the spacing that follows each child.
			usedWidest = Math.max(usedWidest, x + w);
			x += w + spacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		int width = widthMode == MeasureSpec.EXACTLY ? maxWidth
				: usedWidest + getPaddingLeft() + getPaddingRight();
		if (widthMode == MeasureSpec.AT_MOST)
			width = Math.min(width, maxWidth);
		// y holds the full rows plus their gaps; the last row's height is added separately.
		int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Layout coordinates are relative to this view, so the content's right edge is its width
		// minus the right padding; with x starting at the left padding, the wrap test matches
		// onMeasure's.
		int contentRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > contentRight) {
				y += rowHeight + spacing;
				x = getPaddingLeft();
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + spacing;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
