/*
 * Serializable holder of the logged-in user's phone, nickname, avatar, device IMSI and admin flag.
 * All fields are strings with no logic.
 */
package com.nortedor.app110.response.model;

import java.io.Serializable;

public class _LoginInfo implements Serializable
{
	private static final long serialVersionUID = -5242854097548464131L;

	/**
	 * 手机号	
	 */
	public String Tel;
	
	/**
	 * 昵称	
	 */
	public String Nickname;
	
	/**
	 * 头像	
	 */
	public String HeadPortrait;
	
	/**
	 * 设备IMSI
	 */
	public String IMSI;
	
	// 是否管理员
	public String IsManage;
	
}
