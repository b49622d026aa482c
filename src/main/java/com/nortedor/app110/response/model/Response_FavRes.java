/*
 * Result of a favourite action; the status and both counts are strings and need parsing.
 */
package com.nortedor.app110.response.model;

public class Response_FavRes
{
	
	/**
	 * 操作返回，1：正常，2：不是注册用户，3：服务器异常
	 */
	public String IsFav;

	public String AgreeTimes;
	
	public String ReplyTimes;
	
}
