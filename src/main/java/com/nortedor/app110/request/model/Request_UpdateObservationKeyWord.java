/*
 * Carries the header fields from init plus a KeyWords string the caller sets afterwards.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

public class Request_UpdateObservationKeyWord extends RequestHeadInfo {
	
	public String KeyWords;
	
	public Request_UpdateObservationKeyWord(Activity activity){
		
		this.init(activity);
	}

}
