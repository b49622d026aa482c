/*
 * Holds one calendar day's number, its rectangle and its own paint; CalendarView builds the cells,
 * hit-tests taps against the rectangles and has each cell draw its number centered in its
 * rectangle.
 */
package com.nortedor.app110.view.calendar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 日历中的一天：日期数字、所占区域和画笔（画笔颜色区分上月、本月、下月）。
 */
public class Cell {

	public Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mDayOfMonth;
	private Rect mBound;

	public Cell(int dayOfMonth, Rect bound, int color, float textSize) {
		mDayOfMonth = dayOfMonth;
		mBound = bound;
		mPaint.setColor(color);
		mPaint.setTextSize(textSize);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public int getDayOfMonth() {
		return mDayOfMonth;
	}

	public Rect getBound() {
		return mBound;
	}

	/**
	 * Rect.contains includes the left and top edges but not the right and bottom, so a point on a
	 * shared border belongs to only one cell.
	 */
	public boolean hitTest(int x, int y) {
		return mBound.contains(x, y);
	}

	public void draw(Canvas canvas) {
		// Offsetting the baseline by half of ascent plus descent centers the digits vertically.
		float y = mBound.exactCenterY() - (mPaint.ascent() + mPaint.descent()) / 2;
		canvas.drawText(String.valueOf(mDayOfMonth), mBound.exactCenterX(), y, mPaint);
	}
}
