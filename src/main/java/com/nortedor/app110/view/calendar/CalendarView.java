/*
 * Draws one month as a row of weekday names above a 6 by 7 grid of Cell objects, using
 * MonthDisplayHelper to map each grid position to a day number. initCells() rebuilds every Cell
 * from the helper and the current cell size, so it runs after construction, each month change and
 * each size change. Drawing layers today's highlight, then the selection drawable, then the day
 * numbers. A tap passes the hit cell to the listener and also remembers its day when it belongs to
 * the shown month.
 */
package com.nortedor.app110.view.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * 月历：一行星期标题加6行7列的日期格子，每天一个 Cell。上月的日期灰色，下月的浅灰色，
 * 本月的黑色；点击一个格子时把它交给 OnCellTouchListener。
 */
public class CalendarView extends View {

	public interface OnCellTouchListener {
		void onTouch(Cell cell);
	}

	private static final String[] WEEK_NAMES = { "日", "一", "二", "三", "四", "五", "六" };

	/** 选中日期的标记，由使用者设置 bounds */
	public Drawable mDecoraClick;

	private MonthDisplayHelper mHelper;
	/**
	 * Indexed [row][col]; rebuilt, not updated, whenever the month or the cell size changes.
	 */
	private Cell[][] mCells = new Cell[6][7];
	private OnCellTouchListener mOnCellTouchListener;
	private final Paint mWeekPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTodayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mTextSize;
	private int mCellWidth;
	private int mCellHeight;
	private int mHeaderHeight;
	private int mSelectedDay;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mTextSize = 16 * density;
		// Cell sizes stay 0 until onSizeChanged, so the cells built by the constructor have empty
		// bounds.
		mHeaderHeight = (int) (24 * density);
		Calendar now = Calendar.getInstance();
		mHelper = new MonthDisplayHelper(now.get(Calendar.YEAR), now.get(Calendar.MONTH));
		// The selection starts at today's day number and is kept across month changes.
		mSelectedDay = now.get(Calendar.DAY_OF_MONTH);
		mWeekPaint.setColor(Color.DKGRAY);
		mWeekPaint.setTextSize(12 * density);
		mWeekPaint.setTextAlign(Paint.Align.CENTER);
		mTodayPaint.setColor(0x3300A0E0);
		mDecoraClick = new ColorDrawable(0x5500A0E0);
		mDecoraClick.setBounds(0, 0, 0, 0);
		initCells();
	}

	public void setOnCellTouchListener(OnCellTouchListener listener) {
		mOnCellTouchListener = listener;
	}

	public int getYear() {
		return mHelper.getYear();
	}

	/** 月份，从0开始 */
	public int getMonth() {
		return mHelper.getMonth();
	}

	/** 当前显示月份中选中的日期（未选过时为今天的日号） */
	public Date getDate() {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(getYear(), getMonth(), 1);
		// Clamped to the month's length: a selected 31 shown in a 30-day month gives the 30th.
		cal.set(Calendar.DAY_OF_MONTH, Math.min(mSelectedDay, mHelper.getNumberOfDaysInMonth()));
		return cal.getTime();
	}

	public void previousMonth() {
		mHelper.previousMonth();
		// The old selection mark would sit on the wrong cell in the new month, so it is hidden;
		// mSelectedDay itself is kept.
		mDecoraClick.setBounds(0, 0, 0, 0);
		initCells();
		invalidate();
	}

	public void nextMonth() {
		mHelper.nextMonth();
		mDecoraClick.setBounds(0, 0, 0, 0);
		initCells();
		invalidate();
	}

	private void initCells() {
		for (int row = 0; row < 6; row++) {
			int[] digits = mHelper.getDigitsForRow(row);
			for (int col = 0; col < 7; col++) {
				int color;
				if (mHelper.isWithinCurrentMonth(row, col)) {
					color = Color.BLACK;
				} else if (row == 0) {
					color = Color.GRAY;
				} else {
					color = Color.LTGRAY;
				}
				int left = col * mCellWidth;
				int top = mHeaderHeight + row * mCellHeight;
				Rect bound = new Rect(left, top, left + mCellWidth, top + mCellHeight);
				mCells[row][col] = new Cell(digits[col], bound, color, mTextSize);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Preferred height is 2.2 text heights per row; at density 2 the 32 px text gives 70 px
		// rows and 48 + 420 = 468 px in all. The cells take their real height from onSizeChanged.
		int cellHeight = (int) (mTextSize * 2.2f);
		setMeasuredDimension(width, resolveSize(mHeaderHeight + 6 * cellHeight, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Integer division, so any leftover width or height stays unused at the right or bottom
		// edge.
		mCellWidth = w / 7;
		mCellHeight = (h - mHeaderHeight) / 6;
		initCells();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int col = 0; col < 7; col++) {
			float x = col * mCellWidth + mCellWidth / 2f;
			// Ascent is negative, so subtracting half of ascent plus descent moves the baseline
			// down until the glyphs are centered in the header.
			float y = mHeaderHeight / 2f - (mWeekPaint.ascent() + mWeekPaint.descent()) / 2;
			canvas.drawText(WEEK_NAMES[col], x, y, mWeekPaint);
		}
		Calendar now = Calendar.getInstance();
		boolean thisMonth = now.get(Calendar.YEAR) == getYear()
				&& now.get(Calendar.MONTH) == getMonth();
		if (thisMonth) {
			// Today's row and column in the shown month locate the cell to highlight.
			int row = mHelper.getRowOf(now.get(Calendar.DAY_OF_MONTH));
			int col = mHelper.getColumnOf(now.get(Calendar.DAY_OF_MONTH));
			canvas.drawRect(mCells[row][col].getBound(), mTodayPaint);
		}
		// Drawn after the today highlight and before the numbers, so the numbers stay on top.
		mDecoraClick.draw(canvas);
		for (int row = 0; row < 6; row++) {
			for (int col = 0; col < 7; col++) {
				mCells[row][col].draw(canvas);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			for (int row = 0; row < 6; row++) {
				for (int col = 0; col < 7; col++) {
					Cell cell = mCells[row][col];
					if (cell.hitTest(x, y)) {
						// Only days of the shown month become the selection, but grey days from
						// neighbouring months are still passed to the listener.
						if (mHelper.isWithinCurrentMonth(row, col)) {
							mSelectedDay = cell.getDayOfMonth();
						}
						if (mOnCellTouchListener != null) {
							mOnCellTouchListener.onTouch(cell);
						}
						return true;
					}
				}
			}
		}
		// Every event is consumed, including ACTION_DOWN, which the view must accept to keep
		// receiving the gesture's later events such as ACTION_UP.
		return true;
	}
}
