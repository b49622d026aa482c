/*
 * Carries the header fields from init plus a MsgID; ShowState defaults to "2" unless it is
 * reassigned.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

public class Request_UpdateReplyState extends RequestHeadInfo {

	// 内容标识
	public String MsgID;

	// 显示状态
	public String ShowState = "2";

	public Request_UpdateReplyState(Activity activity) {

		this.init(activity);
	}

}
