/*
 * Shows one column's child entries as a list whose header is a switching-picture banner.
 * onCreateView reads the column id, position types, an optional banner list and an optional column
 * from the arguments. It adds the banner as a list header, built from the given list or fetched
 * through GetADListShow. Whether the fetch succeeds or fails, initListData then runs: it uses the
 * passed-in column if it has a Cid, and otherwise calls loadData, which posts the column request
 * and sets the list adapter from the reply.
 */
package com.nortedor.app110.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nortedor.app110.MainActivity;
import com.nortedor.app110.R;
import com.nortedor.app110.adapter.ColumnEduAdapter;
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

public class ColumnEduView extends Fragment {

	private static final int WHAT_DID_LOAD_DATA = 0;

	private ListView mListView;
	private Activity activity;
	/**
	 * Column from the arguments, or else the one loadData parsed; a non-empty Cid skips the
	 * network load.
	 */
	private _ColumnInfo columnInfo;
	private ColumnEduAdapter cAdapter;
	private RelativeLayout viewBoxLayout;
	/**
	 * Empty by default, but getString can yield null for an absent key, which initListData also
	 * checks.
	 */
	private String cid = "";
	private IndexCommon indexCommon;
	/**
	 * Banner entries from the caller; if this is null or empty, they are fetched.
	 */
	private ArrayList<_AD> adList;
	private String positionTypes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		viewBoxLayout = (RelativeLayout) inflater.inflate(
				R.layout.column_list_activity, container, false);
		indexCommon = new IndexCommon(activity);

		if (getArguments() != null) {
			cid = getArguments().getString(BundleFlag.cid);
			positionTypes = getArguments().getString(BundleFlag.PositionTypes);

			Serializable adlistSerializable = getArguments().getSerializable(
					BundleFlag.Switch_AD_List);
			if (adlistSerializable != null) {
				adList = (ArrayList<_AD>) adlistSerializable;
			}

			Serializable columnSerializable = getArguments().getSerializable(
					BundleFlag.Column_Info);
			if (columnSerializable != null) {
				columnInfo = (_ColumnInfo) columnSerializable;
			}
		}

		// 布局初始化
		mListView = (ListView) viewBoxLayout.findViewById(R.id.ColumnListView);
		// Zero divider height removes the gap drawn between rows.
		mListView.setDividerHeight(0);
		
		// The ratio is 3.74 unless the host's class is exactly MainActivity, which gives 1.78; a
		// subclass keeps 3.74.
		float aspectRatio = 3.74f;
		if(activity.getClass().equals(MainActivity.class)){
			aspectRatio = 1.78f;
		}
		final float finalAspectRatio = aspectRatio;
		if (adList != null && adList.size() > 0) {
			FrameLayout adListLayout = indexCommon.showSwitchingPics(activity,
					adList, aspectRatio);
			// The header is added before initListData can set the adapter, the order that older
			// ListView versions require for header views.
			mListView.addHeaderView(adListLayout);
			initListData();
		} else {
			// No banner was supplied, so it is requested for this cid and these position types,
			// and the list waits for either outcome.
			GetADListShow getADListShow = new GetADListShow(activity, cid,
					positionTypes, new GetADListShow.SetOnSuccessListener() {
						@Override
						public void onSuccess(ArrayList<_AD> adList) {
							FrameLayout adListLayout = indexCommon
									.showSwitchingPics(activity, adList, finalAspectRatio);
							mListView.addHeaderView(adListLayout);
							initListData();
						}
					}, new GetADListShow.SetOnFailureListener() {
						@Override
						public void onFailure() {
							// The list still loads without a header when the banner fetch fails.
							initListData();
						}
					});
			getADListShow.show();
		}
		
		return viewBoxLayout;
	}

	/**
	 * Fills the list after the banner step. A null or empty cid shows the network-error toast and
	 * keeps the loading layout visible. A column with a non-empty Cid is shown as is, and
	 * otherwise loadData fetches it.
	 */
	private void initListData() {
		if (cid == null || cid.length() == 0) {
			ToastUtils tu = new ToastUtils(activity);
			tu.show(getString(R.string.net_error), Toast.LENGTH_LONG);
		} else {
			if (columnInfo == null || columnInfo.Cid == null
					|| columnInfo.Cid.length() == 0) {
				loadData(WHAT_DID_LOAD_DATA);
			} else {
				// Every child entry receives the column's Cname as PCname before being handed to
				// the adapter.
				for (int i = 0; i < columnInfo.CList.size(); i++) {
					columnInfo.CList.get(i).PCname = columnInfo.Cname;
				}
				cAdapter = new ColumnEduAdapter(activity,
						columnInfo.CList);
				mListView.setAdapter(cAdapter);
				viewBoxLayout.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Ends the Umeng page period started in onResume, keyed by the same simple class name.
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
		// The request is serialized to JSON and sent as the single form field req.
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
						// Only a reply with a non-empty Cid and a non-null CList fills the list;
						// any other result shows the network-error toast.
						if (columnInfo == null || columnInfo.Cid == null
								|| columnInfo.Cid.length() == 0 || columnInfo.CList == null) {
							ToastUtils tu = new ToastUtils(activity);
							tu.show(activity.getString(R.string.net_error),
									Toast.LENGTH_LONG);
						} else {
							for (int i = 0; i < columnInfo.CList.size(); i++) {
								columnInfo.CList.get(i).PCname = columnInfo.Cname;
							}
							cAdapter = new ColumnEduAdapter(activity,
									columnInfo.CList);
							mListView.setAdapter(cAdapter);
							viewBoxLayout.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
						}
					}
				});
	}

}
