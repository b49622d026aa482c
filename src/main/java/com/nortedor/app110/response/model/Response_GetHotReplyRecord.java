/*
 * Single-list wrapper; each hot item pairs a reply with the news item it belongs to.
 */
package com.nortedor.app110.response.model;

import java.util.ArrayList;

public class Response_GetHotReplyRecord
{
	
	/**
	 * 热点评论信息。
	 */
	public ArrayList<_HotReplyInfo> HotReplyList;
	
}
