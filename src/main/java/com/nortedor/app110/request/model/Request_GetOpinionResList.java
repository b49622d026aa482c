/*
 * Carries the header fields from init plus paging, keyword and column filters, all strings the
 * caller assigns.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

public class Request_GetOpinionResList extends RequestHeadInfo {

	public String PIndex;	
	public String PSize;	
	public String KeyWord;
	public String Cid;
	
	public Request_GetOpinionResList(Activity activity){
		
		this.init(activity);
	}
}
