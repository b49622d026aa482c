/*
 * Shows a grey "loading" footer under the list and calls the load-more callback once when the
 * footer scrolls into view. It then stays quiet until onLoadMoreComplete runs or a new callback is
 * set. The list registers itself as the ListView's scroll listener and stores any listener the
 * caller sets separately. Every scroll event goes to that stored listener first and is then
 * checked for the footer. Subclasses add only a typed setter for the callback.
 */
package com.nortedor.app110.view.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 底部“正在加载…”的列表：最后一行进入视野时回调一次 onLoadMore，直到 onLoadMoreComplete。
 * 调用者自己的 OnScrollListener 照常收到滚动事件。
 */
public abstract class LoadMoreBaseListView extends ListView implements AbsListView.OnScrollListener {

	/** The subclasses' OnLoadMoreListener interfaces extend this one. */
	public interface LoadMoreCallback {
		void onLoadMore();
	}

	private TextView footerView;
	private boolean footerAttached;
	/**
	 * Set just before the callback fires; while it is true, onScroll triggers nothing more.
	 */
	private boolean isLoadingMore;
	private LoadMoreCallback loadMoreCallback;
	private OnScrollListener callerScrollListener;

	public LoadMoreBaseListView(Context context) {
		super(context);
		initFooter(context);
	}

	public LoadMoreBaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter(context);
	}

	public LoadMoreBaseListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFooter(context);
	}

	private void initFooter(Context context) {
		footerView = createTipView(context, "正在加载…");
		addFooterView(footerView, null, false);
		footerAttached = true;
		// Calls the ListView setter directly, because this class's own setOnScrollListener only
		// stores the caller's listener.
		super.setOnScrollListener(this);
	}

	/** A centred grey one-line hint, used for the footer and the refresh header. */
	protected static TextView createTipView(Context context, String text) {
		TextView tipView = new TextView(context);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				context.getResources().getDisplayMetrics());
		tipView.setPadding(padding, padding, padding, padding);
		tipView.setGravity(Gravity.CENTER);
		tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tipView.setTextColor(Color.GRAY);
		tipView.setText(text);
		return tipView;
	}

	/** A new listener also ends a load that its predecessor left open. */
	protected void setLoadMoreCallback(LoadMoreCallback callback) {
		loadMoreCallback = callback;
		isLoadingMore = false;
	}

	public void onLoadMoreComplete() {
		isLoadingMore = false;
	}

	public void removeLoadMoreView() {
		if (footerAttached) {
			removeFooterView(footerView);
			footerAttached = false;
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		callerScrollListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (callerScrollListener != null)
			callerScrollListener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (callerScrollListener != null)
			callerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

		// Headers and footers don't count as rows. An empty list with only the footer has total 1
		// against 0 + 1, so no load fires.
		boolean hasRows = totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
		// The footer is the last item, so this holds once it is at least partly shown. For
		// example, first 5 plus visible 5 against total 10 gives 10 >= 10.
		boolean lastRowVisible = firstVisibleItem + visibleItemCount >= totalItemCount;
		if (loadMoreCallback != null && !isLoadingMore && hasRows && lastRowVisible) {
			isLoadingMore = true;
			loadMoreCallback.onLoadMore();
		}
	}
}
