/*
 * Load-more list for reply threads with a typed listener that is passed to the base class. A
 * scroll listener set by the caller still gets every scroll event, because the base forwards them.
 */
package com.nortedor.app110.view.listview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 跟帖的加载更多列表；setOnScrollListener 设置的监听照常收到滚动事件
 */
public class ReplyLoadMoreListView extends LoadMoreBaseListView {

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		setLoadMoreCallback(listener);
	}

	public interface OnLoadMoreListener extends LoadMoreCallback {
		void onLoadMore();
	}

	public ReplyLoadMoreListView(Context context) {
		super(context);
	}

	public ReplyLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReplyLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
