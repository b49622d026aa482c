/*
 * Lists a column's child columns in a ListView, optionally topped by a switching-picture ad
 * header. The arguments supply the column id, position types, an optional preloaded ad list and
 * optional column info. Preloaded ads are used at once; otherwise GetADListShow fetches them, and
 * the list loads after either success or failure, so the header decision always comes before the
 * adapter is set. Child columns come from the argument column info when it has a Cid, or else from
 * a POST to the column endpoint. Their PCname is set to the parent's name before they reach the
 * adapter.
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
import com.nortedor.app110.adapter.ColumnTopicAdapter;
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

public class ColumnTopicView extends Fragment {

	private static final int WHAT_DID_LOAD_DATA = 0;

	private RelativeLayout viewBoxLayout;
	private ColumnTopicAdapter cAdapter;
	private Activity activity;
	/**
	 * Stays "" when no arguments are given, and initListData treats null or empty as an error.
	 */
	private String cid = "";// 栏目ID

	private _ColumnInfo columnInfo;
	private ArrayList<_AD> adList;
	private IndexCommon indexCommon;
	private ListView mListView;
	private String positionTypes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The activity is taken first because IndexCommon and the ad loader are built with it.
		activity = getActivity();
		viewBoxLayout = (RelativeLayout) inflater.inflate(R.layout.column_list_activity, container, false);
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
		mListView = (ListView) viewBoxLayout.findViewById(R.id.ColumnListView);
		mListView.setDividerHeight(0);

		// A ratio of 3.74 is used for any host other than MainActivity, and 1.78 inside
		// MainActivity. The check compares exact classes, so a subclass of MainActivity gets 3.74.
		float aspectRatio=3.74f;
		if (activity.getClass().equals(MainActivity.class)) {
			aspectRatio=1.78f;
		}

		// A final copy, so the anonymous success listener below can read it.
		final float finalAspectRatio=aspectRatio;
		if (adList != null && adList.size() > 0) {
			FrameLayout adListLayout = indexCommon.showSwitchingPics(activity, adList,aspectRatio);
			// The header is added before initListData sets the adapter, because older ListView
			// versions accept headers only before an adapter is set.
			mListView.addHeaderView(adListLayout);
			initListData();
		} else {
			// Both callbacks end in initListData, so the list loads whether or not ads arrive.
			// Only a successful fetch adds a header.
			GetADListShow getADListShow = new GetADListShow(activity, cid, positionTypes, new GetADListShow.SetOnSuccessListener() {

				@Override
				public void onSuccess(ArrayList<_AD> adList) {
					FrameLayout adListLayout = indexCommon.showSwitchingPics(activity, adList,finalAspectRatio);
					mListView.addHeaderView(adListLayout);
					initListData();
				}
			}, new GetADListShow.SetOnFailureListener() {

				@Override
				public void onFailure() {
					initListData();
				}
			});
			getADListShow.show();
		}
		return viewBoxLayout;
	}

	private void initListData() {
		// Without a cid an error toast is shown and nothing is loaded, so the loading layout stays
		// visible.
		if (cid == null || cid.length() == 0) {
			ToastUtils toastUtils = new ToastUtils(activity);
			toastUtils.show(getString(R.string.net_error), Toast.LENGTH_LONG);
		} else {
			// Column info without a usable Cid is fetched from the server. Otherwise the child
			// list from the arguments is used directly.
			if (columnInfo == null || columnInfo.Cid == null || columnInfo.Cid.length() == 0) {
				loadData(WHAT_DID_LOAD_DATA);
			} else {
				if (columnInfo.CList != null) {
					for (int i = 0; i < columnInfo.CList.size(); i++) {
						// Writes the parent name into each child object from the arguments, so
						// later screens opened from a row receive it.
						columnInfo.CList.get(i).PCname = columnInfo.Cname;
					}

					cAdapter = new ColumnTopicAdapter(activity,
							columnInfo.CList);
					mListView.setAdapter(cAdapter);
					// The loading layout is hidden only once an adapter is set.
					viewBoxLayout.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
				}
			}
		}
	}

	public void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume, so each visible period of the fragment is reported
		// as one page view named after the class.
		MobclickAgent.onPageEnd(getClass().getSimpleName()); // （仅有Activity的应用中SDK自动调用，不需要单独写）保证
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName()); // 统计页面
	}

	/**
	 * 加载所有栏目
	 * @param actionType
	 */
	private void loadData(final int actionType) {
		Request_GetColumnList request = new Request_GetColumnList(activity);
		// Only the column id is set on the request, which is then sent as JSON in the "req" form
		// field.
		request.Cid = cid;
		Gson toJson = new Gson();
		String requestStr = toJson.toJson(request);
		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);
		FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_Column, params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				ToastUtils toastUtils = new ToastUtils(activity);
				toastUtils.show(activity.getString(R.string.net_error), Toast.LENGTH_LONG);
			}

			@Override
			public void onSuccess(String t) {
                Gson gson = new Gson();
                Response_ColumnInfo response = null;
                try {
                    // A parse failure leaves response null, and the check below turns that into
                    // the error toast.
                    response = gson.fromJson(t, Response_ColumnInfo.class);
                } catch (JsonSyntaxException e) {
                }
                columnInfo = response == null ? null : response.CInfo;

                // A missing response, Cid or child list all lead to the same error toast, and the
                // loading layout stays visible.
                if(columnInfo == null || columnInfo.Cid == null
                        || columnInfo.Cid.length() == 0 || columnInfo.CList == null){
                    ToastUtils toastUtils = new ToastUtils(activity);
                    toastUtils.show(activity.getString(R.string.net_error), Toast.LENGTH_LONG);
                } else {
					//需要添加上一级栏目名称
					for (int i = 0; i < columnInfo.CList.size(); i++) {
						columnInfo.CList.get(i).PCname = columnInfo.Cname;
					}

					cAdapter = new ColumnTopicAdapter(activity,
							columnInfo.CList);
					mListView.setAdapter(cAdapter);
					viewBoxLayout.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
				}
			}
		});
	}
}
