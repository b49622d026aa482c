/*
 * Splits columns into CList and UnCList, both lists of _ColumnInfo. The class is Serializable, and
 * this works because _ColumnInfo is Serializable too.
 */
package com.nortedor.app110.response.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 栏目订阅列表
 *
 */
public class Response_GetSubscribeList implements Serializable
{
	
	/**
	 * Fixed so saved lists still load after compatible changes.
	 */
	private static final long serialVersionUID = -2118245222290422696L;

	public ArrayList<_ColumnInfo> CList;
	
	public ArrayList<_ColumnInfo> UnCList;
	
}
