/*
 * Carries the header fields from init plus the identifiers of the shared resource and its short
 * link, all strings assigned by the caller.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

public class Request_ShareRecord extends RequestHeadInfo {

	// 内容唯一标识
	public String Guid;

	// 栏目标识
	public String Cid;

	// 资源类型
	public String Tp;

	// 短链接
	public String ShortUrl;

	public Request_ShareRecord(Activity activity) {

		this.init(activity);
	}

}
