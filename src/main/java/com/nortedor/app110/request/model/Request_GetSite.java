/*
 * Holds nothing but the header fields that init fills.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

public class Request_GetSite extends RequestHeadInfo {
	
	public Request_GetSite(Activity activity) {
		this.init(activity);
	}

}
