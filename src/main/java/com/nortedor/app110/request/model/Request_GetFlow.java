/*
 * Is made up solely of the header fields that init fills.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

public class Request_GetFlow extends RequestHeadInfo {

	public Request_GetFlow(Activity activity) {
		this.init(activity);
	}
}
