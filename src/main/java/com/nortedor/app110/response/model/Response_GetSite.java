/*
 * Two-string holder with a description and a site domain; no behaviour or checks.
 */
package com.nortedor.app110.response.model;

public class Response_GetSite
{
	
	/**
	 * 描述
	 */
	public String Description;
	
	/**
	 * 官网域名	
	 */
	public String Url;
}
