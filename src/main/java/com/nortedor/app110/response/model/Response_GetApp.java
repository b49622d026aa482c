/*
 * Wraps the list of app entries, each a _GetApps holding plain strings.
 */
package com.nortedor.app110.response.model;

import java.util.ArrayList;

public class Response_GetApp
{
	
	public ArrayList<_GetApps> AppList;
	
}
