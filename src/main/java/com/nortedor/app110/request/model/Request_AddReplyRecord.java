/*
 * Carries the header fields from init plus the reply content fields, which stay null until the
 * caller assigns them.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

public class Request_AddReplyRecord extends RequestHeadInfo {

	// 内容标识
	public String Guid;

	// 点评内容
	public String Content;

	// 引用信息
	public String QuoteID;

	// 点评标题
	public String Title;

	public Request_AddReplyRecord(Activity activity) {

		this.init(activity);
	}

}
