/*
 * Holds only a progress value kept as a string, which callers must parse.
 */
package com.nortedor.app110.response.model;

public class Response_PlaybackProgress
{
	
	public String Progress;
}
