/*
 * Shows one column's child entries in a grid beneath a switching-picture banner. onCreateView
 * reads the column id, position types, an optional banner list and an optional column from the
 * arguments. It then either builds the banner from the given list or fetches one through
 * GetADListShow. Both the fetch's success and failure paths end in initListData, so the grid still
 * loads without a banner. initListData shows the passed-in column when it has a Cid, and otherwise
 * calls loadData, which posts a request and fills the grid from the reply.
 */
package com.nortedor.app110.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nortedor.app110.MainActivity;
import com.nortedor.app110.R;
import com.nortedor.app110.adapter.ColumnBaiJiaAdapter;
import com.nortedor.app110.common.GetADListShow;
import com.nortedor.app110.common.ToastUtils;
import com.nortedor.app110.request.model.Request_GetColumnList;
import com.nortedor.app110.response.model.Response_ColumnInfo;
import com.nortedor.app110.response.model._AD;
import com.nortedor.app110.response.model._ColumnInfo;
import com.nortedor.app110.view.switchingpic.IndexCommon;
import com.nortedor.app110.system.BundleFlag;
import com.nortedor.app110.system.SysConstant;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ColumnBaiJiaView extends Fragment {

	private static final int WHAT_DID_LOAD_DATA = 0;

	private MyGridView gridview;
	private Activity activity;
	/**
	 * Column handed in through the arguments, or else the one parsed by loadData; whether its Cid
	 * is set decides if a network load is needed.
	 */
	private _ColumnInfo columnInfo;
	/**
	 * Starts empty, but Bundle.getString returns null when the key is absent, so initListData
	 * checks for both null and empty.
	 */
	private String cid = "";
	private ColumnBaiJiaAdapter cAdapter;
	private RelativeLayout viewBoxLayout;
	private IndexCommon indexCommon;
	/**
	 * Banner entries supplied by the caller; when this is null or empty, the banner is fetched
	 * instead.
	 */
	private ArrayList<_AD> adList;
	private String positionTypes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		viewBoxLayout = (RelativeLayout) inflater.inflate(R.layout.column_grid_activity, container, false);
		indexCommon = new IndexCommon(activity);
		if (getArguments() != null) {
			cid = getArguments().getString(BundleFlag.cid);
			positionTypes = getArguments().getString(BundleFlag.PositionTypes);
			
			Serializable adlistSerializable = getArguments().getSerializable(BundleFlag.Switch_AD_List);
			if (adlistSerializable != null) {
				adList = (ArrayList<_AD>) adlistSerializable;
			}
			Serializable columnSerializable = getArguments().getSerializable(BundleFlag.Column_Info);
			if (columnSerializable != null) {
				columnInfo = (_ColumnInfo) columnSerializable;
			}
		}

		// 布局初始化
		gridview = (MyGridView) viewBoxLayout.findViewById(R.id.gridview);
		ScrollView scrollView = (ScrollView) viewBoxLayout.findViewById(R.id.TotalScrollView);
		gridview.setParentScrollView(scrollView);
		
		// Banner aspect ratio is 3.74 by default and 1.78 only when the host is exactly
		// MainActivity, because equals on getClass does not match subclasses.
		float aspectRatio = 3.74f;
		if(activity.getClass().equals(MainActivity.class)){
			aspectRatio = 1.78f;
		}
		// A final copy is needed because the anonymous success listener below captures it.
		final float finalAspectRatio = aspectRatio;
		// The banner is inserted at index 0, so it sits above whatever the scroll child already
		// holds.
		if (adList != null && adList.size() > 0) {
			FrameLayout adListLayout = indexCommon.showSwitchingPics(activity, adList, aspectRatio);
			((LinearLayout) viewBoxLayout.findViewById(R.id.ScrollViewChildLayout)).addView(adListLayout,0);
			initListData();
		} else {
			// No banner was supplied, so one is requested for this cid and these position types,
			// and the grid is not filled until that request ends.
			GetADListShow getADListShow = new GetADListShow(activity, cid, positionTypes, new GetADListShow.SetOnSuccessListener() {
				@Override
				public void onSuccess(ArrayList<_AD> adList) {
					FrameLayout adListLayout = indexCommon.showSwitchingPics(activity, adList, finalAspectRatio);
					((LinearLayout) viewBoxLayout.findViewById(R.id.ScrollViewChildLayout)).addView(adListLayout,0);
					initListData();
				}
			}, new GetADListShow.SetOnFailureListener() {
				@Override
				public void onFailure() {
					// On failure the grid still loads, just without a banner.
					initListData();
				}
			});
			getADListShow.show();
		}
		
        
		return viewBoxLayout;
	}

	/**
	 * Fills the grid once the banner step is over. A null or empty cid shows the network-error
	 * toast and leaves the loading layout visible. A column with a non-empty Cid is shown
	 * directly, and otherwise it is fetched.
	 */
	private void initListData() {
		if (cid == null || cid.length() == 0) {
			ToastUtils tu = new ToastUtils(activity);
			tu.show(getString(R.string.net_error), Toast.LENGTH_LONG);
		} else {
			if (columnInfo == null || columnInfo.Cid == null || columnInfo.Cid.length() == 0) {
				loadData(WHAT_DID_LOAD_DATA);
			} else {
				// Each child entry gets its parent column's Cname in PCname before the adapter
				// receives the list.
				for(int i=0;i<columnInfo.CList.size();i++){
					columnInfo.CList.get(i).PCname=columnInfo.Cname;
				}
				cAdapter = new ColumnBaiJiaAdapter(activity, columnInfo.CList);				
				
				gridview.setAdapter(cAdapter);			
				
				gridview.setVisibility(View.VISIBLE);
				
				// The loading layout is hidden only after the adapter is set, so the placeholder
				// stays up until there is data.
				viewBoxLayout.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
				
			}
		}
	}	
	
	@Override
   	public void onPause() {
   		super.onPause();
   		// Ends the Umeng page period begun in onResume, keyed by the simple class name, so the two
   		// calls must stay paired.
   		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
   	}
    
   	@Override
   	public void onResume() {
   		super.onResume();
   		MobclickAgent.onPageStart(this.getClass().getSimpleName());
   	}

	private void loadData(int actionType) {
		// 数据请求
		Request_GetColumnList request = new Request_GetColumnList(activity);
		request.Cid = cid;
		Gson toJson = new Gson();
		// The request object travels as JSON inside a single form field named req.
		String requestStr = toJson.toJson(request);

		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);
		FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_Column, params,
				new AjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						ToastUtils tu = new ToastUtils(activity);
						tu.show(activity.getString(R.string.net_error), Toast.LENGTH_LONG);
					}

					@Override
					public void onSuccess(String t) {
						// t:网络请求的数据
						Gson gson = new Gson();
						// An empty or unparsable body leaves no column, which the check below reports.
						Response_ColumnInfo response = null;
						try {
							response = gson.fromJson(t, Response_ColumnInfo.class);
						} catch (JsonSyntaxException e) {
						}
						columnInfo = response == null ? null : response.CInfo;

						// A reply counts as usable only with a non-empty Cid and a non-null CList;
						// anything else gets the same toast as a network failure.
						if (columnInfo == null || columnInfo.Cid == null
								|| columnInfo.Cid.length() == 0 || columnInfo.CList == null) {
							ToastUtils tu = new ToastUtils(activity);
							tu.show(activity.getString(R.string.net_error),
									Toast.LENGTH_LONG);
						} else {
							for(int i=0;i<columnInfo.CList.size();i++){
							   columnInfo.CList.get(i).PCname=columnInfo.Cname;
							}
							cAdapter = new ColumnBaiJiaAdapter(activity, columnInfo.CList);

							gridview.setAdapter(cAdapter);
							
							gridview.setVisibility(View.VISIBLE);
							
							viewBoxLayout.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
						}
					}
				});
	}


}
