/*
 * Carries the header fields from init plus the content identity, resource types, duration,
 * progress and network type of one playback; all are strings the caller fills.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

public class Request_PlaybackProgres extends RequestHeadInfo {

	// 内容标识
	public String Guid;

	// 栏目标识
	public String Cid;

	// 内容标题
	public String Title;

	// 资源类型
	public String ResTp;

	// 资源类型
	public String Tp;

	// 播放时长
	public String Duration;

	// 播放进度
	public String Progress;

	//网络类型
	public String NetTp;

	public Request_PlaybackProgres(Activity activity) {

		this.init(activity);
	}
}
