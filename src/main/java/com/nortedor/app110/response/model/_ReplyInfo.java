/*
 * One reply that nests further replies through ReplyList, so a thread forms a tree of _ReplyInfo
 * objects. This class does not implement Serializable.
 */
package com.nortedor.app110.response.model;

import java.util.ArrayList;

public class _ReplyInfo
{
	
	/**
	 * 回复ID
	 */
	public String Guid;
	
	/**
	 * 评论内容
	 */
	public String Content;
	
	/**
	 *对应的回复ID 
	 */
	public String QuoteID;
	
	/**
	 * 对应的评论ID
	 */
	public String MsgID;
	
	/**
	 * 添加时间
	 */
	public String AddTime;
	
	/**
	 * 点赞次数
	 */
	public String AgreeTimes;
	
	/**
	 * 用户头像
	 */
	public String HeadPortrait;
	
	/**
	 * 回复列表
	 */
	public ArrayList<_ReplyInfo> ReplyList;

	/**IP地址*/
	public String IP;
}
