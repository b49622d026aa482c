/*
 * Serializable TV live channel with a name, a picture and its list of _LiveInfo programmes.
 */
package com.nortedor.app110.response.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 电视台直播信息
 *
 */
public class _TVLive implements Serializable
{
	/**
	 * Fixed so saved instances load after compatible class changes.
	 */
	private static final long serialVersionUID = 8011974269083401516L;

	/**	电视台直播名称	 */
	public String LiveName;
	
	/**	电视台直播图片	 */
	public String LivePicUrl;
	
	/**	电视台直播列表	使用通用字段	 */
	public ArrayList<_LiveInfo> LiveList;
}
