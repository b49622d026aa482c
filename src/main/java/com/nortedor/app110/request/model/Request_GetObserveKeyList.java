/*
 * Carries only the header fields that the shared init fills.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

public class Request_GetObserveKeyList  extends RequestHeadInfo{
	
	public Request_GetObserveKeyList(Activity activity){
		
		this.init(activity);
	}
}
