/*
 * Carries the header fields from init plus a Nickname the caller sets afterwards.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

public class Request_MembersNickName extends RequestHeadInfo {

	// 用户昵称
	public String Nickname;

	public Request_MembersNickName(Activity activity) {

		this.init(activity);
	}

}
