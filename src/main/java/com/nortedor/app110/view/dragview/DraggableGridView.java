/*
 * Lays children out in a fixed 4-column grid of equal cells and handles touches itself.
 * ACTION_DOWN records the touched index and posts a long-press runnable. Moving past the touch
 * slop cancels that runnable and, in edit mode, drags the child by translation. ACTION_UP drops a
 * dragged child at the index under the finger, or else treats the gesture as a tap. Reordering and
 * deletion change the child list itself, and the host ColumnSubscribeView is told when edit mode
 * starts and when an item is deleted.
 */
package com.nortedor.app110.view.dragview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nortedor.app110.view.ColumnSubscribeView;

/**
 * 订阅栏目的拖动网格：子View按4列排成网格，getChildAt(i)的顺序就是保存的顺序。
 * 长按进入编辑状态（显示删除标记），编辑状态下拖动可调整顺序，点击即删除该栏目；
 * 非编辑状态下点击交给OnItemClickListener。
 */
public class DraggableGridView extends ViewGroup {

	private static final int COLUMNS = 4;

	/** 订阅栏目是否被修改过（排序、删除、添加） */
	public boolean userSubscribeColumnChanged = false;

	private ColumnSubscribeView parentFragment;
	private AdapterView.OnItemClickListener onItemClickListener;
	/** true 为编辑状态：可拖动、点击删除 */
	private boolean editMode = false;

	private int cellWidth;
	private int cellHeight;
	private final int touchSlop;
	private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint markTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private float downX, downY;
	/**
	 * Child index under the current gesture's down point, or -1 between gestures or when the touch
	 * began off the grid.
	 */
	private int touchedIndex = -1;
	private boolean dragging = false;
	/**
	 * Set when the long press fires, so the matching ACTION_UP is not also taken as a tap.
	 */
	private boolean longPressed = false;

	private final Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {
			longPressed = true;
			// A long press during edit mode only marks the gesture as used; edit mode stays on.
			if (!editMode) {
				editMode = true;
				updateItemViewList();
				if (parentFragment != null) {
					parentFragment.hideUnSubColumnGridView();
				}
			}
		}
	};

	public DraggableGridView(Context context) {
		this(context, null);
	}

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		markPaint.setColor(Color.RED);
		markTextPaint.setColor(Color.WHITE);
		markTextPaint.setTextAlign(Paint.Align.CENTER);
		markTextPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	public void setParentFragment(ColumnSubscribeView fragment) {
		parentFragment = fragment;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * Only stores the flag; call updateItemViewList() afterwards so the marks are redrawn for the
	 * new mode.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	/**
	 * 按当前状态刷新子View：编辑状态下每个栏目右上角画出删除标记，否则不画。
	 */
	public void updateItemViewList() {
		// Clears any drag translation, so every child goes back to its grid slot.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setTranslationX(0);
			child.setTranslationY(0);
			child.setTranslationZ(0);
		}
		// requestLayout places children by their current indices after a reorder or removal, and
		// invalidate redraws the marks.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		cellWidth = width / COLUMNS;
		// Cells are at least 40 dp tall and grow to the tallest child's natural height.
		int minHeight = (int) (40 * getResources().getDisplayMetrics().density);
		cellHeight = minHeight;
		int childWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, unspecified);
			cellHeight = Math.max(cellHeight, child.getMeasuredHeight());
		}
		// A second pass forces every child to the common cell size so all cells line up.
		int childHeightSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
		// Rounds up: 9 children in 4 columns need 3 rows.
		int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
		setMeasuredDimension(width, resolveSize(rows * cellHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			// Child i goes to column i % 4 of row i / 4; index 5 lands in column 1 of row 1.
			int left = (i % COLUMNS) * cellWidth;
			int top = (i / COLUMNS) * cellHeight;
			getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!editMode) {
			return;
		}
		float radius = 8 * getResources().getDisplayMetrics().density;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Adds the translation so the mark follows a dragged child; the circle sits just
			// inside the child's top-right corner.
			float cx = child.getRight() + child.getTranslationX() - radius;
			float cy = child.getTop() + child.getTranslationY() + radius;
			canvas.drawCircle(cx, cy, radius, markPaint);
			canvas.drawText("×", cx, cy - (markTextPaint.ascent() + markTextPaint.descent()) / 2, markTextPaint);
		}
	}

	/** 坐标所在的格子序号，不在任何子View上返回 -1 */
	private int indexAt(float x, float y) {
		if (cellWidth <= 0 || cellHeight <= 0 || x < 0 || y < 0) {
			return -1;
		}
		// With cells 100 px wide and 80 px tall, (250, 170) gives column 2, row 2 and index 10,
		// which counts only when there are more than 10 children.
		int col = (int) (x / cellWidth);
		if (col >= COLUMNS) {
			return -1;
		}
		int index = (int) (y / cellHeight) * COLUMNS + col;
		return index < getChildCount() ? index : -1;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every touch comes to onTouchEvent, so children never get clicks; taps are mapped to
		// children by position instead.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			touchedIndex = indexAt(x, y);
			dragging = false;
			longPressed = false;
			if (touchedIndex >= 0) {
				// No long press is armed when the down point is on empty space.
				postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			// Past the slop the gesture can no longer be a long press; it becomes a drag only in
			// edit mode with a child under the down point.
			if (!dragging && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)) {
				removeCallbacks(longPressRunnable);
				dragging = editMode && touchedIndex >= 0;
				if (dragging) {
					// Stops the scrolling ancestor from taking over the gesture while the item
					// follows the finger.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (dragging) {
				View child = getChildAt(touchedIndex);
				// Offsets from the down point keep the grabbed spot under the finger.
				child.setTranslationX(x - downX);
				child.setTranslationY(y - downY);
				child.setTranslationZ(8); // 拖动中的View画在其他栏目之上
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			removeCallbacks(longPressRunnable);
			if (dragging) {
				dropDraggedItem(x, y);
			} else if (!longPressed && touchedIndex >= 0 && touchedIndex == indexAt(x, y)) {
				onItemTapped(touchedIndex);
			}
			dragging = false;
			touchedIndex = -1;
			return true;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longPressRunnable);
			dragging = false;
			touchedIndex = -1;
			// A cancelled gesture snaps any dragged child back to its slot.
			updateItemViewList();
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void dropDraggedItem(float x, float y) {
		View child = getChildAt(touchedIndex);
		int target = indexAt(x, y);
		// Any drop at non-negative coordinates that hits no child, including right of the fourth
		// column, counts as the end of the list.
		if (target < 0 && y >= 0 && x >= 0) {
			target = getChildCount() - 1; // 拖到最后一个之后的空白处
		}
		if (target >= 0 && target != touchedIndex) {
			// Removing first shifts later children down by one before inserting at target; moving
			// index 1 to 3 in A B C D gives A C D B.
			removeViewAt(touchedIndex);
			addView(child, target);
			userSubscribeColumnChanged = true;
		}
		// Runs even when nothing moved, so the dragged child snaps back.
		updateItemViewList();
	}

	private void onItemTapped(int index) {
		View child = getChildAt(index);
		if (editMode) {
			TextView nameView = findTextView(child);
			// The first TextView found supplies the column name passed to the host; with none, ""
			// is passed.
			String cname = nameView == null ? "" : nameView.getText().toString();
			removeViewAt(index);
			userSubscribeColumnChanged = true;
			if (parentFragment != null) {
				parentFragment.deleteColumnFromSubList(cname);
			}
			updateItemViewList();
		} else if (onItemClickListener != null) {
			// There is no AdapterView, so the parent argument is null and both position and id are
			// the child index.
			onItemClickListener.onItemClick(null, child, index, index);
		}
	}

	/**
	 * Returns the view itself if it is a TextView, otherwise the first TextView among its
	 * descendants in depth-first child order, or null.
	 */
	private static TextView findTextView(View view) {
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findTextView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
