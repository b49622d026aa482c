/*
 * Carries the header fields from init plus the column identifier and operation type for one
 * subscription change.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

public class Request_UpdateSubscribe extends RequestHeadInfo {
	
	// 栏目标识
	public String Cid;
	
	// 操作类型
	public String Tp;

	public Request_UpdateSubscribe(Activity activity) {
		this.init(activity);
	}
}
