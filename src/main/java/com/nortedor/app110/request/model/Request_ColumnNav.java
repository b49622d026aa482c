/*
 * Carries nothing beyond the header fields that init fills.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

public class Request_ColumnNav extends RequestHeadInfo {

	public Request_ColumnNav(Activity activity) {
		this.init(activity);
	}

}
