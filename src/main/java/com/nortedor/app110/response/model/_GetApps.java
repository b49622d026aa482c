/*
 * One app entry: ID, name, package name, link, thumbnail and description, all strings.
 */
package com.nortedor.app110.response.model;

public class _GetApps
{
	
	public String AppID;
	
	public String AppName;
	
	public String PackageName;
	
	public String Url;
	
	public String Thumb;

	public String Description;
}
