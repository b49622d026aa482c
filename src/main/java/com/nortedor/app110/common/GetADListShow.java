/*
 * Fetches the ad list for one column id and position type. show() serializes a request with Gson,
 * posts it as the form field "req" to the ad-list URL through FinalHttp, parses the reply, and
 * reports through two optional listeners. A network failure reaches only the failure listener; an
 * empty or missing list goes to the failure listener when one exists. Each show() call sends a new
 * request and overwrites adList.
 */
package com.nortedor.app110.common;

import android.app.Activity;

import com.google.gson.Gson;
import com.nortedor.app110.request.model.Request_GetADList;
import com.nortedor.app110.response.model.Response_ADList;
import com.nortedor.app110.response.model._AD;
import com.nortedor.app110.system.SysConstant;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class GetADListShow {

	public interface SetOnSuccessListener {
		public void onSuccess(ArrayList<_AD> adList);
	}
	
	public interface SetOnFailureListener {
		public void onFailure();
	}
	
	private Activity activity;
	private String cid;
	private String positionTypes;
	private SetOnSuccessListener onSuccessListener;
	private SetOnFailureListener onFailureListener;
	/**
	 * Written from the HTTP callback with the last list passed to the success listener.
	 */
	private ArrayList<_AD> adList;
	
	public GetADListShow(Activity activity, String cid, String positionTypes, SetOnSuccessListener onSuccessListener, SetOnFailureListener onFailureListener) {
		this.activity = activity;
		this.cid = cid;
		this.positionTypes = positionTypes;
		this.onSuccessListener = onSuccessListener;
		this.onFailureListener = onFailureListener;
	}
	
	public void show() {
		Request_GetADList request = new Request_GetADList(activity);
		request.Cid = cid;
		request.Tp = positionTypes;
		Gson toJson = new Gson();
		String requestStr = toJson.toJson(request);
		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);
		FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_GetADList, params, new AjaxCallBack<String>() {

					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// With no failure listener, a network failure is reported to no one.
						if (onFailureListener != null)
							onFailureListener.onFailure();
					}

					@Override
					public void onSuccess(String t) {
						Gson gson = new Gson();
						// Gson returns null for an empty body, which takes the empty-result path
						// below.
						Response_ADList result = gson.fromJson(t,
								Response_ADList.class);
						// without a failure listener, empty results still go to the success listener
						if (result == null || result.ADList == null
								|| result.ADList.size() == 0) {
							if (onFailureListener != null) {
								onFailureListener.onFailure();
								return;
							}
						}
						// An empty or missing list (or no response) is passed on unchanged.
						adList = result == null ? null : result.ADList;
						if (onSuccessListener != null)
							onSuccessListener.onSuccess(adList);
					}
					
				});
	}
}
