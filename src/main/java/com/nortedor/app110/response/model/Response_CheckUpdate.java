/*
 * Single-field wrapper for the update details; UpdateInfo is null until assigned.
 */
package com.nortedor.app110.response.model;

public class Response_CheckUpdate
{
	
	/**
	 * 更新信息
	 */
	public _UpdateInfo UpdateInfo;
	
}
