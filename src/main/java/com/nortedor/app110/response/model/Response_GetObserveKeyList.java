package com.nortedor.app110.response.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable to pass as a fragment argument; MaxNum is text, so compare after parsing, and treat
 * "0" as feature off.
 */
public class Response_GetObserveKeyList implements Serializable
{

	private static final long serialVersionUID = 6640616077507276940L;

	public String MaxNum;//自定义关键词的最大个数(若为0，则该功能不启用）
	
	public String Result;//1：正常，2：没有热点关键词，3：服务器异常

	public ArrayList<_KeyName> HotKeyList;//热点关键词列表

	public ArrayList<_KeyName> KeyList;//自定义关键词列表
	
}
