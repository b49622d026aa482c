/*
 * Sends only the header fields that init fills from the activity.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

public class Request_CheckUpdate extends RequestHeadInfo {

	public Request_CheckUpdate(Activity activity) {
		this.init(activity);
	}
}
