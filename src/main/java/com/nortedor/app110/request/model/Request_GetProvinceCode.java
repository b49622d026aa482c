/*
 * Carries the header fields from init, including the ProvinceCode read from file, plus province
 * and city names the caller supplies.
 */
package com.nortedor.app110.request.model;

import android.app.Activity;

public class Request_GetProvinceCode extends RequestHeadInfo {
	// 二级行政区划名称
		public String City;

	// 一级行政区划名称
	public String Province;

	public Request_GetProvinceCode(Activity activity) {
		this.init(activity);
	}

}
