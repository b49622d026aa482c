/*
 * Reports completed shares to the server through CommonUtils.sendShareRecord, tagged with the
 * sharing platform's name. The cid, guid and short URL are fixed at construction, while shareName
 * is refreshed each time a share completes. Error and cancel callbacks only log and then defer to
 * the base class.
 */
package com.nortedor.app110.wxapi;

import android.app.Activity;
import android.util.Log;

import cn.sharesdk.framework.Platform;

import com.nortedor.app110.common.CommonUtils;
import com.brinetec.lib.OneKeyShareCallback;

import java.util.HashMap;

/**
 * 分享到微信、朋友圈成功后的回调方法
 * 
 *
 */
public class OneKeyShareCallbackListener extends OneKeyShareCallback {
	private Activity activity;
	private String cid;
	private String guid;
	private String shortUrl;
	
	private String shareName;
	
	public OneKeyShareCallbackListener(Activity activity,String cid,String guid,String shortUrl){
		this.activity=activity;
		this.cid=cid;
		this.guid=guid;	
		this.shortUrl=shortUrl;
	}
	
	

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		Log.w(OneKeyShareCallbackListener.class.getSimpleName(), "onComplete");
		System.out.println(res.toString());
		shareName =plat.getName();
		// The record is sent, and the base onComplete runs, only when cid and guid are both
		// non-null and non-empty; otherwise completion is just logged and printed.
		if(cid!=null && cid.length()!=0 && guid!=null && guid.length()!=0){
			//发送分享记录
			CommonUtils.sendShareRecord(activity, cid, guid,shareName,shortUrl);
			super.onComplete(plat, action, res);
		}		
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		Log.w(OneKeyShareCallbackListener.class.getSimpleName(), "onError");
		super.onError(plat, action, t);
	}

	@Override
	public void onCancel(Platform plat, int action) {
		Log.w(OneKeyShareCallbackListener.class.getSimpleName(), "onCancel");
		super.onCancel(plat, action);
	}

}
