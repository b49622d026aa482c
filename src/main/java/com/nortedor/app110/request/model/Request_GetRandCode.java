/*
 * Carries the header fields from init plus a RandCode; customUserTel replaces the stored number
 * that init put into Tel.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

public class Request_GetRandCode  extends RequestHeadInfo{
	
	//验证码
	public String RandCode;
	
	public Request_GetRandCode(Activity activity){
		
		this.init(activity);
	}
	
	public void customUserTel(String userTel){
		// 客户端号码
		this.Tel=userTel;
	}

}
