/*
 * Code and name of one province; the code is text, not a number.
 */
package com.nortedor.app110.response.model;

public class _Province
{
	
	public String ProvinceCode;
	
	public String ProvinceName;
	
}
