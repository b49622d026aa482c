package com.nortedor.app110.response.model;

import java.util.ArrayList;

/**
 * 资讯列表
 *
 */
public class Response_ResList
{

	/**
	 * 操作返回，1：正常，2：不是注册用户，3：服务器异常
	 */
	public String Result;
	
	/**
	 * 资讯列表	使用_Res通用字段
	 */
	public ArrayList<_Res> ResList;
	
}
