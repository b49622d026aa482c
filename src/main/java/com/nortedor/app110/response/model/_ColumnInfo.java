package com.nortedor.app110.response.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Recursive: CList holds nested columns of the same type; numeric codes such as Tp and CanShow are
 * strings compared by text.
 */
public class _ColumnInfo implements Serializable
{
	/**
	 * Keep constant for serialized column lists.
	 */
	private static final long serialVersionUID = -3597174301776511844L;

	/** 子栏目个数 */
	public String ChildCount;
	
	/** 栏目ID */
	public String Cid;
	
	/**省平台名称 */
	public String PCname;
	
	/**栏目名称 */
	public String Cname;
	
	/**描述*/
	public String Description;
	
	/**是否订阅，1：是，0：否*/
	public String IsSubscribe;
	
	/**栏目类型	1：有子级，2：有资讯，3：专题*/
	public String Tp;
	
	/**是否可展示在首页	1：否，2：是*/
	public String CanShow;
	
	/** 大图片地址	用在顶部滚动图*/
	public String BPicUrl;
	
	/** 中图	用在大视窗图,如用在H5中*/
	public String MPicUrl;
	
	/** 小图	用在列表中*/
	public String SPicUrl;
	
	/** 下级栏目信息	二级以下不需要*/
	public ArrayList<_ColumnInfo> CList;

}
