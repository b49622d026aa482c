/*
 * Groups child columns with road and TV live lists in one result. Both live lists use the same
 * _LiveInfo item type.
 */
package com.nortedor.app110.response.model;

import java.util.ArrayList;

/**
 * 导航列表信息
 *
 */
public class Response_ColumnNav
{
	
	/**
	 * 子栏目列表，仅返回栏目固定字段
	 */
	public ArrayList<_ColumnInfo> CList;
	
	public String FixCid;

	public ArrayList<_LiveInfo> RoadLiveList;
	
	public ArrayList<_LiveInfo> TVLiveList;
}
