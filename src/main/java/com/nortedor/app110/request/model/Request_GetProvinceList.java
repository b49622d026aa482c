/*
 * Sends just the header fields that init fills from the activity.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

public class Request_GetProvinceList extends RequestHeadInfo {

	public Request_GetProvinceList(Activity activity) {

		this.init(activity);
	}
}
