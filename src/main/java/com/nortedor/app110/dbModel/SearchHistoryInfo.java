/*
 * Holds one SearchHistory row as DBAdapter.getSearchHistoryList fills it.
 */
package com.nortedor.app110.dbModel;

public class SearchHistoryInfo {
	
	public int ID;  //主键
	
	public String KeyWord;//关键字
}
