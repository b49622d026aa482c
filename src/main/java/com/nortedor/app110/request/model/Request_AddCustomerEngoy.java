/*
 * Carries the header fields filled by init plus a Content text set afterwards.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

public class Request_AddCustomerEngoy extends RequestHeadInfo {

	public String Content;

	public Request_AddCustomerEngoy(Activity activity) {
		this.init(activity);
	}
}
