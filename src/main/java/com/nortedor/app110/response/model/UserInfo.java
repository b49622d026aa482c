package com.nortedor.app110.response.model;

/**

 * 用户基本信息
 *
 */
public class UserInfo
{
	
	/**
	 * 手机号
	 */
	public String UserTel;

}
