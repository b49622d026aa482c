/*
 * Wraps a list of adverts; the list is null until something assigns it.
 */
package com.nortedor.app110.response.model;

import java.util.ArrayList;

public class Response_ADList
{
	
	
	public ArrayList<_AD> ADList;
	
}
