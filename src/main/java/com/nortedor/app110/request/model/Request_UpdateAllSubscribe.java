/*
 * Carries the header fields from init plus all column identifiers packed into one CidArray string.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

public class Request_UpdateAllSubscribe extends RequestHeadInfo {

	// 栏目标识数组
	public String CidArray;

	public Request_UpdateAllSubscribe(Activity activity) {
		this.init(activity);
	}
}
