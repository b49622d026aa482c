/*
 * Carries the header fields from init plus a content Guid and paging values set by the caller.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

public class Request_GetReplyRecord extends RequestHeadInfo {

	// 内容标识
	public String Guid;

	// 分页索引
	public String PIndex;

	// 分页大小
	public String PSize;

	public Request_GetReplyRecord(Activity activity) {

		this.init(activity);
	}

}
