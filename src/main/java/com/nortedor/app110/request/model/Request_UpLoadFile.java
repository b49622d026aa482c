/*
 * Consists only of the header fields that init fills.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

public class Request_UpLoadFile extends RequestHeadInfo {

	public Request_UpLoadFile(Activity activity) {
		this.init(activity);
	}
}
