/*
 * Result code plus item list; the code is a string, so compare it as text, like "2".
 */
package com.nortedor.app110.response.model;

import java.util.ArrayList;

/**
 * 微观察列表
 *
 */
public class Response_GetMicroObservationList
{

	/**
	 * 1：正常，2：无记录，3：服务器异常
	 */
	public String Result;
	
	public ArrayList<_MicroObservationRes> ResList;
}
