/*
 * Fixed string keys under which screens hand values to each other, such as column info, resource
 * lists, login info, page titles and micro-observation keywords. Each key is matched by its exact
 * text, so the sending and the receiving side must use the same constant.
 */
package com.nortedor.app110.system;

/**
 * Most values equal their field names, but cid maps to column_id and PositionTypes maps to
 * Position_Types, so always reference the constant rather than retyping the name.
 */
public class BundleFlag {

	// 首页数据
	public static final String Index_Data = "Index_Data";

	// 栏目信息
	public static final String Column_Info = "Column_Info";

	// 资源信息
	public static final String Res_Info = "Res_Info";

	// 栏目列表
	public static final String Column_list = "Column_list";

	// 栏目类型
	public static final String Column_TP = "Column_TP";

	// 栏目cid
	public static final String cid = "column_id";

	// 资源guid
	public static final String Res_Guid = "Res_Guid";

	// 登录信息
	public static final String Login_Info = "Login_Info";

	// 广告位类型列表
	public static final String PositionTypes = "Position_Types";

	// 左侧广告位列表
	public static final String Left_AD_List = "Left_AD_List";

	// 轮换广告位列表 ，用于列表栏目头部，和自身资源切换
	public static final String Switch_AD_List = "Switch_AD_List";

	// 图文播放，传递的资源列表
	public static final String Res_List = "Res_List";

	// 播放图文，传递的资源父栏目名称
	public static final String Parent_CName = "Parent_CName";

	// 订单类型
	public static final String Order_CList = "Order_CList";

	// 搜索日期
	public static final String Search_Day = "Search_Day";

	// 跳转的wap页url
	public static final String Jump_Wap_Url = "Jump_Wap_Url";

	// 专题栏目名称
	public static final String cName = "cName";

	// 页面title
	public static final String Page_Title = "Page_Title";

	// 声纹中微观察关键字，所有资源
	public final static String MicroObservation_KeyList = "MicroObservation_KeyList";

	// 声纹中微观察关键字，最新的一个资源
	public final static String MicroObservation_KeyWord = "MicroObservation_KeyWord";

	// 声纹微观察模块类型
	public final static String MicroObservation_Tp = "MicroObservation_Tp";

}
