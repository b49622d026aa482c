/*
 * Single-string item used for the SearchList in Response_HotWord.
 */
package com.nortedor.app110.response.model;

public class _KeyWord
{

	/**
	 * 热点关键词
	 */
	public String KeyWord;

}
