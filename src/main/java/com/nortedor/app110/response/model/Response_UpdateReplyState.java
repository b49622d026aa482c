package com.nortedor.app110.response.model;

/**
 * 更改评论状态
 *
 */
public class Response_UpdateReplyState
{

	//1：正常，2：不是注册用户，3:不存在此评论，3：服务器异常
	public String Result;
}
