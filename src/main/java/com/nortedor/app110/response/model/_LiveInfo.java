/*
 * Serializable entry for one live broadcast: status, picture, title, summary, play URL, and start
 * and end bounds, all strings. Date and time are held in separate fields, StartDate and StartTime,
 * EndDate and EndTime.
 */
package com.nortedor.app110.response.model;

import java.io.Serializable;

public class _LiveInfo implements Serializable
{
	/**
	 * Fixed so serialized live entries still load.
	 */
	private static final long serialVersionUID = -3584591715070236790L;

	/**	状态，1：正在播出，2：即将播出，3：播出结束	 */
	public String Tp;
	
	/**	图片	 */
	public String Thumb;
	
	/**明细	 */
	public String Title;
	
	/**简述，如：道路状态及交通信息发布，（路况）路况信息发布，交通秩序管理，（民警访谈）道路交通安全手册	 */
	public String Msg;
	
	/**播放地址	 */
	public String Url;

	/**开始时间	 */
	public String StartDate;
	
	/**结束日期	 */
	public String EndDate;
	
	/**开始时间	 */
	public String StartTime;
	
	/**结束时间	 */
	public String EndTime;
}
