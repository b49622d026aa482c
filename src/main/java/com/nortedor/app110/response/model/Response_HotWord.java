/*
 * Pairs recommended hot words with past search words, each in its own item type.
 */
package com.nortedor.app110.response.model;

import java.util.ArrayList;

/**
 * 推荐关键字，历史搜索关键字
 *
 */
public class Response_HotWord
{
	
	public ArrayList<_HotWord> HotWordList;

	public ArrayList<_KeyWord> SearchList;
	
}
