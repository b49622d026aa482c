/*
 * Fixed app-wide values: database name and version, service and package names, storage folder
 * name, app name, client codes, page size, SMS ordering numbers and contents, and the full address
 * of every server handler and share page. All are compile-time constants, so changing one means
 * rebuilding every class that reads it.
 */
package com.nortedor.app110.system;

public class SysConstant {

	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "NortedorDB";
	public static final String SERVICE_NAME = "app110service";
	/**
	 * Matches the package segment of the internal path built in
	 * ProductConfiguration.setStorageMedia, which is written there as a separate literal.
	 */
	public static final String Package_Name = "com.nortedor.app110";

	/**
	 * Same text as product_name in ProductConfiguration, which is held separately; the two folder
	 * names agree only while both are kept equal.
	 */
	public static final String SDCard_DirName = "GSTV_Phone_110";
	public static final String ProvinceCodeFileName = "ProvinceCode";

	public static final String App_Name = "白银手机台";
	public static final String Share_Apk_Url = "http://share.tvapp.example/";

	// 退出标记
	public static final String UPFlag = "UPFlag";

	// 指令编码
	public static final String OSType = "1";
	/**
	 * Differs from both client flags in Enums ("10" and "30").
	 */
	public static final String CLIENT_FLAG = "110";
	public static final int PAGE_SIZE = 10;

	// 信息点相关
	public static final String Order_SMS_NUM = "10001";
	public static final String CUSTOMER_SMS_SPNUM = "10659218001";
	/**
	 * The four order contents run dsjt0 to dsjt3, while the field suffixes read 0, 20, 50 and 100;
	 * pick the content by its field name, not by computing it from the suffix.
	 */
	public static final String Order_SMS_CONTENT_0 = "dsjt0";
	public static final String Order_SMS_CONTENT_20 = "dsjt1";
	public static final String Order_SMS_CONTENT_50 = "dsjt2";
	public static final String Order_SMS_CONTENT_100 = "dsjt3";

	// 服务器ip
	public static final String Url_Server = "http://203.0.113.10:5514/";
	/**
	 * Each handler address repeats the host and port literally instead of being built from
	 * Url_Server, so moving the server means editing every line from here down to
	 * Url_GetResListByDay.
	 */
	public static final String Url_Login = "http://203.0.113.10:5514/LoginNew.ashx";
	public static final String Url_GetADList = "http://203.0.113.10:5514/GetAdvertisingInfo.ashx";
	public static final String Url_Index = "http://203.0.113.10:5514/Index.ashx";
	public static final String Url_GetFlow = "http://203.0.113.10:5514/GetFlow.ashx";
	public static final String Url_Column = "http://203.0.113.10:5514/Column.ashx";
	public static final String Url_GetResList = "http://203.0.113.10:5514/GetResList.ashx";
	public static final String Url_GetOpinionResList = "http://203.0.113.10:5514/GetOpinionResList.ashx";
	public static final String Url_GetProvinceCode = "http://203.0.113.10:5514/GetProvinceCode.ashx";
	public static final String Url_AddCustomerEngoy = "http://203.0.113.10:5514/AddCustomerEngoy.ashx";// 订购
	public static final String Url_FavRes = "http://203.0.113.10:5514/FavRes.ashx";
	public static final String Url_MembersNickName = "http://203.0.113.10:5514/MembersNickName.ashx";
	public static final String Url_GetFavResList = "http://203.0.113.10:5514/GetFavResList.ashx";
	public static final String Url_GetApps = "http://203.0.113.10:5514/GetApps.ashx";// 广告
	public static final String Url_GetProvinceList = "http://203.0.113.10:5514/GetProvinceList.ashx";
	public static final String Url_PlaybackProgress = "http://203.0.113.10:5514/PlaybackProgress.ashx";// 播放进度上报
	public static final String Url_AddAppDownloads = "http://203.0.113.10:5514/AddAppDownloads.ashx";// 上报app引流量
	public static final String Url_GetReplyRecord = "http://203.0.113.10:5514/GetReplyRecord.ashx";
	public static final String Url_UpLoadFile = "http://203.0.113.10:5514/UpLoadFile.ashx";
	public static final String Url_ShareRecord = "http://203.0.113.10:5514/ShareRecord.ashx";// 分享上报
	public static final String Url_AddReply = "http://203.0.113.10:5514/AddReply.ashx";
	public static final String Url_UpdateReplyState = "http://203.0.113.10:5514/UpdateReplyState.ashx";
	public static final String Url_GetRandCode = "http://203.0.113.10:5514/GetRandCode.ashx";
	public static final String Url_GetHotReplyRecord = "http://203.0.113.10:5514/GetHotReplyRecord.ashx";// 获取热点反馈列表
	public static final String Url_AddReplyRecord = "http://203.0.113.10:5514/AddReplyRecord.ashx";// 提交跟帖记录
	public static final String Url_SearchWord = "http://203.0.113.10:5514/SearchWord.ashx";// 搜索关键字
	/**
	 * The field name reads HotWorid, but the handler it names is HotWord.ashx.
	 */
	public static final String Url_HotWorid = "http://203.0.113.10:5514/HotWord.ashx";// 热门搜索词
	public static final String Url_UpdateSubscribe = "http://203.0.113.10:5514/UpdateSubscribe.ashx";// 更新单个栏目订阅状态
	public static final String Url_UpdateAllSubscribe = "http://203.0.113.10:5514/UpdateAllSubscribe.ashx";// 更新所有栏目订阅状态
	/**
	 * Points to GetSubscribeNew.ashx, not to a handler named after the field; likewise Url_Login
	 * uses LoginNew.ashx.
	 */
	public static final String Url_GetSubscribeList = "http://203.0.113.10:5514/GetSubscribeNew.ashx";// 首页快道订阅列表
	public static final String Url_CheckUpdate = "http://203.0.113.10:5514/CheckUpdate.ashx";// 版本检测
	public static final String Url_ColumnNav = "http://203.0.113.10:5514/ColumnNav.ashx";// 获取栏目导航
	public static final String Url_GetObserveKeyList = "http://203.0.113.10:5514/GetObserveKeyList.ashx";// 获取关键字列表
	public static final String Url_UpdateObservationKeyWord = "http://203.0.113.10:5514/UpdateObservationKeyWord.ashx";// 设置声纹中的微观察关键字
	public static final String Url_GetMicroObservationList = "http://203.0.113.10:5514/GetMicroObservationList.ashx";// 获取微观察关键数据
	public static final String Url_GetAuditReplyRecord = "http://203.0.113.10:5514/GetAuditReplyRecord.ashx";// 获取需要审核的跟帖记录
	public static final String Url_GetResListByDay = "http://203.0.113.10:5514/GetResListByDay.ashx";// 获取按天显示的资源列表

	// 分享网页url
	public static final String Url_ShareImageText = Share_Apk_Url+"ShareHtml.aspx";
	/**
	 * Built by joining Share_Apk_Url and a page name, as is Url_ShareImageText above, so both
	 * share pages follow any change to that base.
	 */
	public static final String Url_ShareVideo = Share_Apk_Url+"ShareVideo.aspx";

}
