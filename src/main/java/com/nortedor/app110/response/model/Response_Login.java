package com.nortedor.app110.response.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 登录信息
 *
 */
public class Response_Login implements Serializable
{
	/**
	 * Keep fixed; this object is serialized, and a mismatch fails deserialization.
	 */
	private static final long serialVersionUID = 17936672151845386L;

	/**
	 * 广告集合	命名规则跟其他接口类似，Cid、Cname、Msg、Url、Tp、Thumb、StartTime、EndTime、Guid
	 */
	public ArrayList<_AD> ADList;
	
	/**
	 * 功能列表	展示顺序是随机显示,此处不用排列
	 */
	public ArrayList<FunctionInfo> FunctionList;
	
	/**	基本信息 */
	public _LoginInfo LoginInfo;
	
	/**
	 * 欢迎界面信息	
	 */
	public _WelcomeInfo WelcomeInfo;
	
	/**
	 * 软件信息
	 */
	public _AppInfo AppInfo;
	
	/**
	 * 更新信息	
	 */
	public _UpdateInfo UpdateInfo;
	
	/**
	 * 栏目列表,没有调阅名下栏目时返回默认栏目
	 */
	public ArrayList<_ColumnInfo> CList;
	
	/**
	 * 路况播放列表	生放明细:取前N条根据状态进行排序，“正在播出” “即将播出”都没有 取“播出结束”的第一条
	 */
	public _RoadLive RoadLiveList;
	
	/**
	 * 电视台直播列表	仅三个必选字段
	 */
	public _TVLive TVLiveList;
}
