package com.nortedor.app110.response.model;

/**
 * 保存用户昵称
 *
 */
public class Response_MembersNickName
{
	
	/**
	 * 操作返回，1：正常，2：不是注册用户，3：服务器异常	
	 */
	public String Result;
}
