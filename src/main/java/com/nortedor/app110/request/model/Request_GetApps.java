/*
 * Is made up only of the header fields that init fills.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

public class Request_GetApps  extends RequestHeadInfo{
	
	public Request_GetApps(Activity activity){
		
		this.init(activity);
	}
}
