/*
 * Carries hot and ordinary replies in two lists of the same _ReplyInfo type.
 */
package com.nortedor.app110.response.model;

import java.util.ArrayList;

public class Response_GetReplyRecord
{
	
	public ArrayList<_ReplyInfo> HotReplyList;

	public ArrayList<_ReplyInfo> ReplyList;
	
}
