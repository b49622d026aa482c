/*
 * Load-more list (favourites, search results) whose only addition is a typed listener.
 * setOnLoadMoreListener hands the listener to the base class, which calls it when the footer comes
 * into view.
 */
package com.nortedor.app110.view.listview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 加载更多列表（收藏、搜索结果）
 */
public class LoadMoreListView extends LoadMoreBaseListView {

	public interface OnLoadMoreListener extends LoadMoreCallback {
		void onLoadMore();
	}

	public LoadMoreListView(Context context) {
		super(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		setLoadMoreCallback(listener);
	}
}
