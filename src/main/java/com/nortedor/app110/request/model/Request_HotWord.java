/*
 * Request built solely from the header fields filled by init.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

public class Request_HotWord extends RequestHeadInfo{
	
	public Request_HotWord(Activity activity) {
		this.init(activity);
	}

}
