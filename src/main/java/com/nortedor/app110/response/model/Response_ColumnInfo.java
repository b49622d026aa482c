/*
 * Holds one column entry in CInfo; it has no logic and is null until set.
 */
package com.nortedor.app110.response.model;

public class Response_ColumnInfo
{
	
	public _ColumnInfo CInfo;
	
}
