/*
 * Adds pull-to-refresh on top of the load-more list, using a header at row 0 that is hidden by a
 * negative top padding. dispatchTouchEvent records where each gesture starts. onTouchEvent grows
 * the header as the finger drags down from the top and steps through the idle, pull, release and
 * refreshing states. On lift it either calls the refresh listener or collapses the header. While
 * refreshing, touches go straight to the ListView until completeRefreshing resets the state.
 * Without a refresh listener the pull never starts.
 */
package com.nortedor.app110.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 下拉刷新 + 加载更多列表。列表在顶部时下拉超过头部高度后松开即刷新，显示“正在刷新…”
 * 直到 completeRefreshing()。刷新头部是第 0 行（高度为 0 时不可见）。
 */
public class PullAndLoadListView extends LoadMoreBaseListView {

	public interface OnRefreshListener {
		void onRefresh(PullAndLoadListView listView);
	}

	public interface OnLoadMoreListener extends LoadMoreCallback {
		void onLoadMore();
	}

	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private OnRefreshListener onRefreshListener;
	private TextView headerView;
	private int headerBasePaddingTop;
	/**
	 * Measured once, unconstrained, before the header is attached. It is both the amount hidden
	 * and the pull needed to reach the release state.
	 */
	private int headerHeight;
	private int refreshState = STATE_IDLE;
	private boolean tracking;
	private float startY;

	public PullAndLoadListView(Context context) {
		super(context);
		initHeader(context);
	}

	public PullAndLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader(context);
	}

	public PullAndLoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeader(context);
	}

	private void initHeader(Context context) {
		headerView = createTipView(context, "下拉刷新");
		headerBasePaddingTop = headerView.getPaddingTop();
		headerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		headerHeight = headerView.getMeasuredHeight();
		addHeaderView(headerView, null, false);
		setHeaderVisibleHeight(0);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		setLoadMoreCallback(listener);
	}

	/** 刷新结束，收起头部 */
	public void completeRefreshing() {
		setRefreshState(STATE_IDLE);
		setHeaderVisibleHeight(0);
	}

	/** The header's top padding is lowered so that only the given height of it shows. */
	private void setHeaderVisibleHeight(int height) {
		// Top padding is base − full height + shown height. With base 10 and a 40 px header,
		// showing 0 gives −30, which collapses the row to 0 px; showing 40 gives 10 again.
		headerView.setPadding(headerView.getPaddingLeft(),
				headerBasePaddingTop - headerHeight + height,
				headerView.getPaddingRight(), headerView.getPaddingBottom());
	}

	private void setRefreshState(int state) {
		refreshState = state;
		if (state == STATE_RELEASE)
			headerView.setText("松开刷新");
		else if (state == STATE_REFRESHING)
			headerView.setText("正在刷新…");
		else
			headerView.setText("下拉刷新");
	}

	private boolean isAtTop() {
		// True when row 0 is first and its top hasn't scrolled above the list padding. An empty
		// list counts as at the top.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Rows may take the DOWN event themselves, so the start of a pull is noted here.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
			tracking = isAtTop();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (onRefreshListener == null || refreshState == STATE_REFRESHING)
			return super.onTouchEvent(ev);

		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// A gesture that began mid-list starts tracking only when the list reaches the top,
			// measured from that point so the header grows from zero.
			if (!tracking && isAtTop()) {
				tracking = true;
				startY = ev.getY();
			}
			// Halving the finger's travel makes the header follow at half speed: a 120 px drag
			// shows 60 px.
			int distance = (int) ((ev.getY() - startY) / 2);
			if (tracking && distance > 0 && isAtTop()) {
				setHeaderVisibleHeight(distance);
				setRefreshState(distance >= headerHeight ? STATE_RELEASE : STATE_PULL);
				return true;
			}
			// Moving back up, or away from the top, collapses an open header, and the move then
			// scrolls the list normally.
			if (refreshState != STATE_IDLE)
				completeRefreshing();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			if (refreshState == STATE_IDLE)
				break;
			if (refreshState == STATE_RELEASE) {
				setRefreshState(STATE_REFRESHING);
				// The header stays at full height showing "正在刷新…" until completeRefreshing is
				// called.
				setHeaderVisibleHeight(headerHeight);
				onRefreshListener.onRefresh(this);
			} else {
				completeRefreshing();
			}
			// The list saw no moves, so a plain UP would count as a tap on a row.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
