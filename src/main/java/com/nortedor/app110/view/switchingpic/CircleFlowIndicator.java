/*
 * Draws one dot per real item of a ViewFlow in a single row: a white ring for each item and a
 * filled dot for the current one. The dot count is the ViewFlow's side-buffer value, read at
 * measure and draw time. It is 0 until setViewFlow is called. onSwitched moves the filled dot and
 * requests layout when the count changed since the last measure. Scroll callbacks are ignored.
 */
package com.nortedor.app110.view.switchingpic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewFlow 的圆点指示器：每个实际项目（ViewFlow 的 sideBuffer）画一个圆圈，当前项目画成实心。
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private ViewFlow viewFlow;
	private int currentPosition;
	/**
	 * Starts at −1, so the first onSwitched always requests a layout.
	 */
	private int measuredCount = -1;
	private final float radius;
	private final float spacing;
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		radius = 4 * density;
		spacing = 6 * density;
		inactivePaint.setStyle(Paint.Style.STROKE);
		inactivePaint.setStrokeWidth(density);
		inactivePaint.setColor(Color.WHITE);
		activePaint.setStyle(Paint.Style.FILL);
		activePaint.setColor(Color.WHITE);
	}

	private int getCount() {
		return viewFlow == null ? 0 : viewFlow.getSideBuffer();
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		requestLayout();
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		currentPosition = position;
		if (getCount() != measuredCount) {
			requestLayout();
		}
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		// 圆点只在切换完成时移动
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		measuredCount = count;
		// Fits the dots, the gaps and 1 px each side for the ring's stroke. At density 2, three
		// dots give 3 × 16 + 2 × 12 + 2 = 74 px plus padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
				+ Math.max(0, count - 1) * spacing + 2);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 2);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count <= 0) {
			return;
		}
		// Adapter positions run past the real item count, so the modulo folds them back. Position
		// 7 with 3 items fills dot 1.
		int current = currentPosition % count;
		float cy = getPaddingTop() + radius + 1;
		for (int i = 0; i < count; i++) {
			float cx = getPaddingLeft() + radius + 1 + i * (2 * radius + spacing);
			canvas.drawCircle(cx, cy, radius, i == current ? activePaint : inactivePaint);
		}
	}
}
