/*
 * Carries the header fields from init plus SoftVersion, which CommonUtils reads from the activity
 * after init during construction.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

import com.nortedor.app110.common.CommonUtils;

public class Request_LoginInfo extends RequestHeadInfo {

	// 软件版本号
	public String SoftVersion;

	public Request_LoginInfo(Activity activity) {
		this.init(activity);

		this.SoftVersion = CommonUtils.getVersion(activity);
	}

}
