package com.nortedor.app110.response.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 路况直播信息
 *
 */
public class _RoadLive implements Serializable
{
	/**
	 * Keep the UID fixed so live data passed in Intent extras still deserializes.
	 */
	private static final long serialVersionUID = -3635707690447252856L;

	/**	路况直播名称 */
	public String LiveName;
	
	/**	路况直播图片 */
	public String LivePicUrl;
	
	/**	路况直播列表	使用通用_LiveInfo字段	 */
	public ArrayList<_LiveInfo> LiveList;
}
