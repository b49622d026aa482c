package com.nortedor.app110.response.model;

import java.io.Serializable;

/**
 * 广告信息
 *
 */
public class _AD implements Serializable
{
	/**
	 * Must stay constant for advert objects passed in Intent extras to deserialize.
	 */
	private static final long serialVersionUID = 8322003659348213523L;

	/** 省平台名称   */
	public String PCname;
	/** 省平台编码 */
	public String Cid;
	/**	城市名称 */
	public String Cname;
	/**	图片、点击进入地址、活动信息、活动开始时间   结束时间) */	
	public String Msg;
	/** 标题 */
	public String Title;
	/** 图片地址 */
	public String PicUrl;
	/** 点击进入地址 */
	public String Url;
	/** 活动开始时间 */
	public String StartTime;
	/** 活动结束时间 */
	public String EndTime;
	/** 推送类型     3：普通活动类，5：外界链接类，6：公共服务信息类，7：警方相关活动类，8：AD活动（有具体活动id） */
	public String Tp;
	/** 广告唯一标识Guid */
	public String Guid;
}
