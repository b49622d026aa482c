/*
 * Carries the header fields from init plus the identifiers of one resource, all null until
 * assigned.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

public class Request_FavRes extends RequestHeadInfo {
	// 内容唯一标识
	public String Guid;

	// 栏目标识
	public String Cid;

	// 资源类型
	public String Tp;

	public Request_FavRes(Activity activity) {

		this.init(activity);
	}

}
