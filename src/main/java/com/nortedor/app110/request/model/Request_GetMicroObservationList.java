/*
 * Carries the header fields from init plus paging, type, time range and keyword filters; every
 * extra field is a string left null until assigned.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

public class Request_GetMicroObservationList extends RequestHeadInfo {

	// 分页索引
	public String PIndex;

	// 分页大小
	public String PSize;
	
	// 类型
	public String Tp;
	//开始时间
	public String StartTime;
	//结束时间
	public String EndTime;
	
	// 查询关键词
	public String KeyWord;

	public Request_GetMicroObservationList(Activity activity) {

		this.init(activity);
	}
}
