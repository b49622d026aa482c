/*
 * Carries the header fields from init plus paging values, which are kept as strings.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

public class Request_FavResList extends RequestHeadInfo {

	// 分页索引
	public String PIndex;

	// 分页大小
	public String PSize;

	public Request_FavResList(Activity activity) {

		this.init(activity);
	}
}
