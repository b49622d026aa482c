package com.nortedor.app110.response.model;

/**
 * The code is text, so "-1" must be matched as a string.
 */
public class Response_GetProvinceCode
{

	//ProvinceCode	省平台编码，如果为-1，说明定位失败，定位失败时不展示新闻列表及专题库
	
	public String ProvinceCode;
	
}
