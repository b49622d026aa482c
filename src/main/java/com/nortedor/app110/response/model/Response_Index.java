package com.nortedor.app110.response.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 首页信息
 *
 */
public class Response_Index implements Serializable
{

	/**
	 * Keep this value fixed for the home page data passed in an Intent.
	 */
	private static final long serialVersionUID = -9167496369771962076L;
	
	/**
	 * 公安标识地址	前端需要把TopLogoUrl与微博地址连在一起，前面补上http://
	 */
	public String TopLogoUrl;
	
	/** 广告集合 */
	public ArrayList<_AD> ADList;
	
	/**
	 * 功能列表	8个：1、枪支检索	2、违法查询	3、非法网站	4、设备认证	5、反诈骗	6、110广场	7、特色应用	8、更多
	 */
	public ArrayList<_ColumnInfo> CList;

	/**
	 * 资讯列表
	 */
	public ArrayList<_Res> ResList;
}
