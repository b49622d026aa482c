/*
 * Single-string item; the HotWordList in Response_HotWord holds these.
 */
package com.nortedor.app110.response.model;

public class _HotWord
{
	
	/**
	 * 热点关键词
	 */
	public String HotWord;

}
