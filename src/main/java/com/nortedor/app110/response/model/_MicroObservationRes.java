/*
 * One micro-observation item. The Hot, Reply and Click counts are strings, so parse them before
 * arithmetic; for example, Integer.parseInt("12") gives 12.
 */
package com.nortedor.app110.response.model;

import java.io.Serializable;

public class _MicroObservationRes implements Serializable
{

	private static final long serialVersionUID = 6539003270068560468L;

	/**
	 * 主键ID，可用于采集提交，如点赞等	
	 */
	public String Sid;
	public String Title;
	/**上传时间	*/
	public String PlayTime;
	public String Summary;
	/**
	 * Plain string; no format is checked here.
	 */
	public String Url;

	public String Author;
	public String Source;
	/**点赞次数	*/
	public String Hot;
	/**评论数	*/
	public String Reply;
	/**点击次数	*/
	public String Click;
}
