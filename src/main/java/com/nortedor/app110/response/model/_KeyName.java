/*
 * Serializable single-string item, so both keyword lists in Response_GetObserveKeyList can
 * serialize.
 */
package com.nortedor.app110.response.model;

import java.io.Serializable;

public class _KeyName implements Serializable
{

	private static final long serialVersionUID = -4692256012499063703L;
	
	
	public String KeyName;

}
