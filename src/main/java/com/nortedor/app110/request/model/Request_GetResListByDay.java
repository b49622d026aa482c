/*
 * Carries the header fields from init plus column, date, child-column flag and paging values, each
 * a string the caller assigns before sending.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

/**
 * 根据天获取栏目资源列表
 * 
 */
public class Request_GetResListByDay extends RequestHeadInfo {

	// 栏目标识
	public String Cid;

	// 查询日期
	public String QueryDate;

	// 是否包含子栏目数据
	public String HasChild;

	// 分页索引
	public String PIndex;

	// 分页大小
	public String PSize;

	public Request_GetResListByDay(Activity activity) {

		this.init(activity);
	}
}
