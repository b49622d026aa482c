package com.nortedor.app110.response.model;

import java.io.Serializable;

/**
 * 欢迎界面信息
 *
 */
public class _WelcomeInfo implements Serializable
{
	/**
	 * Keep the UID fixed for the welcome data passed in Intent extras.
	 */
	private static final long serialVersionUID = 4625171296009683453L;

	/**
	 * 图片地址
	 */
	public String Url;
}
