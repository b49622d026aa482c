/*
 * Links one reply with the news item it comments on; either may be null.
 */
package com.nortedor.app110.response.model;

public class _HotReplyInfo
{
	
	/**
	 * 评论信息。
	 */
	public _ReplyInfo ReplyInfo;
	
	/**
	 * 所评论的资讯。
	 */
	public _Res ResInfo;
	
}
