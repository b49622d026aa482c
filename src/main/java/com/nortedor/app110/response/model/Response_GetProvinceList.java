/*
 * Wraps the list of provinces, each a code and name pair of strings.
 */
package com.nortedor.app110.response.model;

import java.util.ArrayList;

public class Response_GetProvinceList
{

	public ArrayList<_Province> ProvinceList;
	
}
