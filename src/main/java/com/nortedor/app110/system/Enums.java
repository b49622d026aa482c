/*
 * Numeric codes held as strings, arranged in groups that each carry their own heading: client
 * flags, resource and column types, recommendation-slot and display-mode types, live types,
 * progress formats, network types, share platforms, function buttons and micro-observation search
 * types. Codes repeat across groups ("1" is a video, a normal column, a home-top slot and more),
 * so a value only has meaning once you know which group it belongs to.
 */
package com.nortedor.app110.system;

/**
 * Every field is a public static String, so comparisons need equals rather than ==, and each value
 * is a digit string such as "3", not an int.
 */
public class Enums {

	/**
	 * 客户端标识
	 */
	public static String CLIENT_FLAG_GanSu = "10"; // 甘肃
	/**
	 * Neither client flag matches SysConstant.CLIENT_FLAG, which is "110".
	 */
	public static String CLIENT_FLAG_Countrywide = "30"; // 全国
	
	/**
	 * 资源类型
	 */
	public static String ResType_Video = "1"; // 视频
	/**
	 * Resource codes jump from "1" to "3"; no type "2" is named here.
	 */
	public static String ResType_ImageText = "3"; // 图文
	public static String ResType_ImageTextOpinion = "4"; // 图文观点
	public static String ResType_VideoOpinion = "5"; // 视频观点

	/**
	 * 栏目类型
	 */
	public static String ColumnType_Normal = "1"; // 普通栏目
	public static String ColumnType_Topic = "2"; // 专题
	public static String ColumnType_Edu = "3"; // 资讯
	public static String ColumnType_BaiJia = "4"; // 百家
	public static String ColumnType_News = "5"; // 新闻
	public static String ColumnType_Opinion = "6"; // 百姓观点

	/**
	 * 推荐位类型
	 */
	public static String PositionTypes_IndexTop = "1"; // 首页顶部
	public static String PositionTypes_ColumnTop = "2"; // 栏目页顶部
	/**
	 * The left sliding menu has two distinct slot codes, "3" marked old and "7" marked new, so a
	 * check against one of them misses the other.
	 */
	public static String PositionTypes_LeftSlidingMenu_Old = "3"; // 左侧滑动菜单_旧
	public static String PositionTypes_BeforeVideo = "4"; // 视频播放前广告
	public static String PositionTypes_IndexTopByCid = "5"; // 首页顶部cid
	public static String PositionTypes_ColumnTopByCid = "6"; // 栏目页顶部cid
	public static String PositionTypes_LeftSlidingMenu_New = "7"; // 左侧滑动菜单_新
	public static String PositionTypes_MicroObserationHome = "8"; // 微观察首页滚动图片
	public static String PositionTypes_MicroObserationResList = "9"; // 微观察搜索栏栏目推荐位

	/**
	 * 推荐位显示模式类型
	 */
	public static String ModelType_ColumnNormal = "1"; // 普通栏目
	public static String ModelType_ImageText = "2"; // 图文
	public static String ModelType_Video = "3"; // 视频
	public static String ModelType_OnLive = "4"; // 直播
	public static String ModelType_LuKuang = "5"; // 麓框
	public static String ModelType_ColumnTopic = "6"; // 小专题
	public static String ModelType_ColumnEdu = "7"; // 资讯
	public static String ModelType_ColumnBaiJia = "8"; // 百家
	public static String ModelType_ColumnNews = "9"; // 新闻
	/**
	 * From "10" on, the mode codes are two digits, so compare whole strings; a prefix or
	 * single-character test would confuse "1" with "10" through "15".
	 */
	public static String ModelType_OpenWebView = "10"; // 打开web网页
	public static String ModelType_FlowOrder = "11"; // 流量定订购
	public static String ModelType_HotReplyList = "12"; // 热点反馈列表
	public static String ModelType_OpinionImageText = "13"; // 百姓观点图文
	public static String ModelType_MicroObserationHome = "14"; // 微观察首页
	public static String ModelType_MicroObserationWap = "15"; // 微观察wap应用

	/**
	 * 直播类型
	 */
	public static String OnLiveType_TV = "1"; // 本地TV直播
	public static String OnLiveType_LuKuang = "2"; // 麓框直播

	/**
	 * 播放进度更新格式
	 */
	public static String PlaybackProgressType_Get = "1"; // get格式
	public static String PlaybackProgressType_Post = "2"; // post格式

	/**
	 * 网络类型
	 */
	public static String NetType_Wifi = "1"; // wifi网络
	public static String NetType_3G = "2"; // 3G网络

	/**
	 * 分享的共享平台
	 */
	public static String ShareTp_ShortMessage = "19"; // 短信
	/**
	 * Share platform codes are neither in sequence nor in field order ("19", "1", "22", "23", "6",
	 * "2", "24", "38", "39"), so none can be derived from a position and each must be taken from
	 * its named field.
	 */
	public static String ShareTp_SinaWeibo = "1"; // 新浪微博
	public static String ShareTp_Wechat = "22"; // 微信
	public static String ShareTp_WechatMoments = "23"; // 微信朋友圈

	public static String ShareTp_QZone = "6"; // QQ空间
	public static String ShareTp_TencentWeibo = "2"; // 腾讯微博

	public static String ShareTp_QQ = "24"; // QQ

	public static String ShareTp_Yixin = "38"; // 易信
	public static String ShareTp_YixinMoments = "39"; // 易信朋友圈

	/**
	 * 功能按钮
	 */
	public static String FunctionType_Fav = "1"; // 收藏
	public static String FunctionType_Share = "2"; // 分享
	public static String FunctionType_Search = "3"; // 搜索
	public static String FunctionType_HotReplyList = "4"; // 热点反馈
	public static String FunctionType_WeiBo = "5"; // 我要爆料
	public static String FunctionType_JianYi = "6"; // 意见建议
	public static String FunctionType_JingPingAPP = "7"; // 精品应用
	public static String FunctionType_Clear = "8"; // 清空数据
	public static String FunctionType_YuQing = "9"; // 舆情服务列表
	public static String FunctionType_ReplyCheck = "10"; // 热点反馈留言审核
	public static String FunctionType_MicroObseration = "11"; // 微观察
	public static String FunctionType_WapApp = "12"; // WAP应用站

	/**
	 * 微观察搜索内容类型
	 */
	public static String MicroObservationSearchType_All = "0";
	/**
	 * Search types run from "0" for all content through "8", one code per source kind.
	 */
	public static String MicroObservationSearchType_News = "1";
	public static String MicroObservationSearchType_BBS = "2";
	public static String MicroObservationSearchType_Blog = "3";
	public static String MicroObservationSearchType_MicBlog = "4";
	public static String MicroObservationSearchType_TieBa = "5";
	public static String MicroObservationSearchType_SouSuoYinQing = "6";
	public static String MicroObservationSearchType_TieBa_BBS = "7";
	public static String MicroObservationSearchType_Video = "8";

}
