/*
 * Carries the header fields from init plus a query keyword and type set by the caller.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

public class Request_SearchWord extends RequestHeadInfo {

	// 查询关键词
	public String KeyWord;

	// 类型
	public String Tp;

	public Request_SearchWord(Activity activity) {

		this.init(activity);
	}

}
