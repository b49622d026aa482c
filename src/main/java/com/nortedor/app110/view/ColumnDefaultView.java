/*
 * Shows one column's child entries in a grid, optionally headed by the parent column's name and by
 * a switching-picture banner. onCreateView reads the column id, parent name, position types, an
 * optional banner list and an optional column from the arguments. It adds the parent-name button
 * first, then a banner built from the given list or fetched through GetADListShow. Either outcome
 * of the fetch calls initListData, which shows the passed-in column when it has a Cid and
 * otherwise calls loadData to post the column request and fill the grid from the reply.
 */
package com.nortedor.app110.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nortedor.app110.MainActivity;
import com.nortedor.app110.R;
import com.nortedor.app110.adapter.ColumnDefualtAdapter;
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

public class ColumnDefaultView extends Fragment {

	private static final int WHAT_DID_LOAD_DATA = 0;

	private MyGridView gridview;
	private Activity activity;
	/**
	 * Column from the arguments, or else the one parsed by loadData; a set Cid means no network
	 * load is needed.
	 */
	private _ColumnInfo columnInfo;
	private ColumnDefualtAdapter cAdapter;
	private RelativeLayout viewBoxLayout;
	/**
	 * Starts empty, but Bundle.getString gives null for a missing key, so initListData tests for
	 * null as well as empty.
	 */
	private String cid = "";
	/**
	 * Name of the enclosing column; when null or empty, no name button is added.
	 */
	private String parentCName = "";
	private IndexCommon indexCommon;
	/**
	 * Banner entries passed in by the caller; when this is null or empty, they are fetched
	 * instead.
	 */
	private ArrayList<_AD> adList;
	private String positionTypes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		viewBoxLayout = (RelativeLayout) inflater.inflate(
				R.layout.column_grid_activity, container, false);
		indexCommon = new IndexCommon(activity);
		if (getArguments() != null) {
			cid = getArguments().getString(BundleFlag.cid);
			parentCName = getArguments().getString(BundleFlag.Parent_CName);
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
		gridview = (MyGridView) viewBoxLayout.findViewById(R.id.gridview);
		ScrollView scrollView = (ScrollView) viewBoxLayout
				.findViewById(R.id.TotalScrollView);
		gridview.setParentScrollView(scrollView);
		// Must run before the banner is added. Both views go in at index 0 of the scroll child, so
		// the banner ends up first, giving the order banner, parent name, then the layout's own
		// children.
		addParentCnameView();

		// Default aspect ratio is 3.74, and it becomes 1.78 only when the host's class is exactly
		// MainActivity, since subclasses fail the equals check.
		float aspectRatio = 3.74f;
		if(activity.getClass().equals(MainActivity.class)){
			aspectRatio = 1.78f;
		}
		// The anonymous listener below can only capture a final local, hence this copy.
		final float finalAspectRatio = aspectRatio;
		if (adList != null && adList.size() > 0) {
			FrameLayout adListLayout = indexCommon.showSwitchingPics(activity,
					adList, aspectRatio);
			((LinearLayout) viewBoxLayout
					.findViewById(R.id.ScrollViewChildLayout))
					.addView(adListLayout,0);
			initListData();
		} else {
			// With no banner supplied, one is requested for this cid and these position types. The
			// grid is filled only after the request succeeds or fails.
			GetADListShow getADListShow = new GetADListShow(activity, cid,
					positionTypes, new GetADListShow.SetOnSuccessListener() {
						@Override
						public void onSuccess(ArrayList<_AD> adList) {
							FrameLayout adListLayout = indexCommon
									.showSwitchingPics(activity, adList, finalAspectRatio);
							((LinearLayout) viewBoxLayout
									.findViewById(R.id.ScrollViewChildLayout))
									.addView(adListLayout,0);
							initListData();
						}
					}, new GetADListShow.SetOnFailureListener() {
						@Override
						public void onFailure() {
							// A failed banner fetch still lets the grid load, only without a
							// banner.
							initListData();
						}
					});
			getADListShow.show();
		}

		return viewBoxLayout;
	}

	/**
	 * Loads the grid after the banner step. A null or empty cid only shows the network-error toast
	 * and leaves the loading layout showing. A column with a non-empty Cid is displayed directly,
	 * and otherwise loadData fetches it.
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
				// Copies the column's Cname into PCname on every child entry, so each item carries
				// its parent's name into the adapter.
				for (int i = 0; i < columnInfo.CList.size(); i++) {
					columnInfo.CList.get(i).PCname = columnInfo.Cname;
				}
				cAdapter = new ColumnDefualtAdapter(activity,
						columnInfo.CList);

				gridview.setAdapter(cAdapter);
				
				gridview.setVisibility(View.VISIBLE);

				// The placeholder is removed only once the adapter is in place.
				viewBoxLayout.findViewById(R.id.loadingLayout).setVisibility(View.GONE);

			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the Umeng page period opened in onResume under the same simple class name.
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	/**
	 * Puts a button with the parent column's name at the top of the scroll child, and returns
	 * early when no name was given.
	 */
	private void addParentCnameView() {
		if (parentCName == null || parentCName.length() == 0)
			return;
		LayoutInflater inflater = (LayoutInflater) activity
				.getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a root, so the layout parameters of the inflated root are not applied;
		// addView supplies the container's defaults.
		View parentNameView = inflater.inflate(R.layout.parent_cname_view, null);
		Button cname = (Button) parentNameView.findViewById(R.id.ParentCnameView);
		cname.setText(parentCName);
		((LinearLayout) viewBoxLayout
				.findViewById(R.id.ScrollViewChildLayout))
				.addView(parentNameView,0);
	}

	private void loadData(int actionType) {
		// 数据请求
		Request_GetColumnList request = new Request_GetColumnList(activity);
		request.Cid = cid;
		Gson toJson = new Gson();
		// The whole request object is serialized to JSON and sent as the form field req.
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
						// A reply is shown only if it has a non-empty Cid and a non-null CList;
						// otherwise the user sees the network-error toast.
						if (columnInfo == null || columnInfo.Cid == null
								|| columnInfo.Cid.length() == 0 || columnInfo.CList == null) {
							ToastUtils tu = new ToastUtils(activity);
							tu.show(activity.getString(R.string.net_error),
									Toast.LENGTH_LONG);
						} else {
							for (int i = 0; i < columnInfo.CList.size(); i++) {
								columnInfo.CList.get(i).PCname = columnInfo.Cname;
							}
							cAdapter = new ColumnDefualtAdapter(activity,
									columnInfo.CList);

							gridview.setAdapter(cAdapter);
							
							gridview.setVisibility(View.VISIBLE);

							viewBoxLayout.findViewById(R.id.loadingLayout).setVisibility(View.GONE);

						}
					}
				});
	}
}
