/*
 * Carries the header fields filled by init plus an AppID set afterwards.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

public class Request_AddAppDownloads extends RequestHeadInfo {

	public String AppID;

	public Request_AddAppDownloads(Activity activity) {

		this.init(activity);
	}
}
