/*
 * Serializable holder of one function entry's name, type, URL and thumbnail, with no methods.
 */
package com.nortedor.app110.response.model;

import java.io.Serializable;

public class FunctionInfo implements Serializable
{

	private static final long serialVersionUID = 4122117224078045854L;

	public String Name;

	public String Tp;

	public String Url;

	public String Thumb;

	/**
	 * Starts as true in every new instance and stays so unless set to false.
	 */
	public boolean HasEnteredCurFunction = true;

}
