package com.nortedor.app110.response.model;

import java.io.Serializable;

/**
 * 欢迎界面底部信息
 *
 */
public class _AppInfo implements Serializable
{
	/**
	 * Fixed so instances passed in Intent extras stay compatible.
	 */
	private static final long serialVersionUID = 2250925849071451484L;

	/**
	 * 省公安厅微博LOGO	
	 */
	public String LogoUrl;
	
	/**
	 * 客服电话	
	 */
	public String ServiceTel;
	
	/**
	 * 描述	
	 */
	public String Description;
	
	/**
	 * 微博地址	
	 */
	public String MicroblogUrl;
	
	/**
	 * 分享语句
	 */
	public String ShareWords;
	
}
