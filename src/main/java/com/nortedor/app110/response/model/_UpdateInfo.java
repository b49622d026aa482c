/*
 * Serializable update details: download URL, version and description. The version is kept as text.
 */
package com.nortedor.app110.response.model;

import java.io.Serializable;

/**
 * 升级信息
 *
 */
public class _UpdateInfo implements Serializable
{
	/**
	 * Fixed so stored update info stays loadable.
	 */
	private static final long serialVersionUID = 1000051935716854946L;

	/** 新版本地址 */
	public String Url;
	
	/** 软件版本号 */
	public String SoftVersion;
	
	/** 描述信息 */
	public String Description;
	
}
