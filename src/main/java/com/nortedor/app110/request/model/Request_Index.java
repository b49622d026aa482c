/*
 * Carries the header fields from init plus a paging index and size, set as strings.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

public class Request_Index extends RequestHeadInfo {
	
	//分页索引
	public String PIndex;
	
	//分页大小
	public String PSize;
	
	public Request_Index(Activity activity){
		
		this.init(activity);
	}
}
