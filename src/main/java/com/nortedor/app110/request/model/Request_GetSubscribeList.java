/*
 * Sends only header fields, all of them filled by init.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

public class Request_GetSubscribeList extends RequestHeadInfo {

	public Request_GetSubscribeList(Activity activity) {
		this.init(activity);
	}

}
