/*
 * Carries the header fields from init plus reply fields the caller sets; AppraiseTp starts at "1"
 * unless it is overwritten.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

public class Request_AddReply extends RequestHeadInfo {

	// 点评内容
	public String Title;

	// 引用点评信息
	public String QuoteID;

	// 内容标识
	public String Guid;

	// 点评类型
	public String Tp;

	// 评价类型
	public String AppraiseTp = "1";

	public Request_AddReply(Activity activity) {

		this.init(activity);
	}
}
