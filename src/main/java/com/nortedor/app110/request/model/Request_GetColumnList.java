/*
 * Carries the header fields from init plus a Cid the caller sets afterwards.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

public class Request_GetColumnList  extends RequestHeadInfo{

	public String Cid;
	
	public Request_GetColumnList(Activity activity){
		
		this.init(activity);
	}
}
