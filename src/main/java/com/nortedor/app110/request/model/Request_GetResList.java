/*
 * Carries the header fields from init plus column, keyword, child-column, date and paging filters;
 * each is a string left null until assigned.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

public class Request_GetResList extends RequestHeadInfo {
	// 栏目标识
	public String Cid;

	// 查询关键词
	public String KeyWord;

	// 是否包含子栏目数据
	public String HasChild;

	// 大于此时间的资源
	public String MaxDate;

	// 分页索引
	public String PIndex;

	// 分页大小
	public String PSize;

	public Request_GetResList(Activity activity) {

		this.init(activity);
	}

}
