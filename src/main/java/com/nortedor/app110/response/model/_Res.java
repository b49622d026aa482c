package com.nortedor.app110.response.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 资讯信息
 *
 */
public class _Res implements Serializable
{
	/**
	 * Recursive via ResList; keep the UID fixed for items passed in Intent extras.
	 */
	private static final long serialVersionUID = 3881562928566941629L;
	
	/** 资讯ID	*/
	public String Guid;
	
	/** 图片地址 */
	public String Thumb;
	
	/** 点赞人数	*/
	public String AgreeTimes;
	
	/** 资讯标题	*/
	public String Title;
	
	/** 播放次数	*/
	public String PlayTime;
	
	/** 城市名称	*/
	public String Cname;
	
	/** 城市编码	*/
	public String Cid;
	
	/** 地址	*/
	public String M3U8;
	
	/** 评论数	*/
	public String ReplyTimes;
	
	/**	资讯类型1，文本，2，语音，3，广播直播，4，视频点播，5，视频下载真实地址，6，图文，（调阅下载获取资讯详情列表中字段）7: 广告	*/
	public String Tp;
	
	/** 播放时长	*/
	public String Duration;
	
	/** 二级资讯列表	*/
	public ArrayList<_Res> ResList;
}
