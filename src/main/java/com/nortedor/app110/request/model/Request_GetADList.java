/*
 * Carries the header fields from init plus column and type values set by the caller.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

public class Request_GetADList extends RequestHeadInfo {

	// 栏目标识
	public String Cid;

	// 资源类型
	public String Tp;

	public Request_GetADList(Activity activity) {

		this.init(activity);
	}
}
