/*
 * Shows a paged, pull-to-refresh list of resources for one column (cid) beneath an optional
 * rotating ad header. onCreateView takes preloaded ads and the first page from the arguments when
 * present. Otherwise it fetches ads through GetADListShow, and initListData runs after the ad step
 * finishes. loadData posts a JSON "req" to the resource-list endpoint, merges the reply into
 * resList and sends a message with the action type to mUIHandler. The handler then either builds
 * the adapter or ends the refresh or load-more spinner. pageIndex, tryedMoreThanOnce and
 * lastTenResList are shared between requests and reset on pull-to-refresh.
 */
package com.nortedor.app110.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nortedor.app110.MainActivity;
import com.nortedor.app110.R;
import com.nortedor.app110.adapter.ResList_Adapter_Default;
import com.nortedor.app110.common.GetADListShow;
import com.nortedor.app110.common.ToastUtils;
import com.nortedor.app110.request.model.Request_GetResList;
import com.nortedor.app110.response.model.Response_ResList;
import com.nortedor.app110.response.model._AD;
import com.nortedor.app110.response.model._Res;
import com.nortedor.app110.view.listview.PullAndLoadListView;
import com.nortedor.app110.view.switchingpic.IndexCommon;
import com.nortedor.app110.system.BundleFlag;
import com.nortedor.app110.system.SysConstant;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ResDefaultView extends Fragment {

	private Activity activity;
	private RelativeLayout viewBoxLayout;

	private PullAndLoadListView mListView;

	private IndexCommon indexCommon;

	private String cName = "";
	private String cid = "";
	private String positionTypes;
	/**
	 * Zero-based page requested next; a preloaded first page starts it at 1.
	 */
	private int pageIndex;
	private int pageSize = SysConstant.PAGE_SIZE;
	private ResList_Adapter_Default mAdapter;
	/**
	 * 标识：是否已经重新尝试过一次数据加载
	 */
	private boolean tryedMoreThanOnce = false;
	/**
	 * Guids from the most recent page only, used to skip items repeated on the next page.
	 */
	private ArrayList<String> lastTenResList;

	private ArrayList<_AD> adList;

	private ArrayList<_Res> resList;

	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;

	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A fresh adapter is built on every initial load, and the list replaces the loading
			// layout only when the adapter has items.
			case WHAT_DID_LOAD_DATA:
				mAdapter = new ResList_Adapter_Default(activity, resList,cName,cid);
				if (mAdapter != null && mAdapter.getCount() > 0) {
					mListView.setVisibility(View.VISIBLE);
					viewBoxLayout.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
				}
				mListView.setAdapter(mAdapter);
				break;
			// Refresh and load-more assume mAdapter already exists; they redraw the shared resList
			// and stop the matching spinner.
			case WHAT_DID_REFRESH:
				mAdapter.notifyDataSetChanged();
				mListView.completeRefreshing();
				break;
			case WHAT_DID_MORE:
				mAdapter.notifyDataSetChanged();
				mListView.onLoadMoreComplete();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		pageIndex = 0;
		viewBoxLayout = (RelativeLayout) inflater.inflate(
				R.layout.refresh_loadmore_listview, container, false);

		indexCommon = new IndexCommon(activity);

		resList = new ArrayList<_Res>();
		lastTenResList=new ArrayList<String>();
		if (getArguments() != null) {
			cid = getArguments().getString(BundleFlag.cid);
			cName = getArguments().getString(BundleFlag.cName);
			positionTypes = getArguments().getString(BundleFlag.PositionTypes);
			Serializable adlistSerializable = getArguments().getSerializable(
					BundleFlag.Switch_AD_List);
			if (adlistSerializable != null) {
				adList = (ArrayList<_AD>) adlistSerializable;
			}

			Serializable reslistSerializable = getArguments().getSerializable(
					BundleFlag.Res_List);
			if (reslistSerializable != null) {
				resList.addAll((ArrayList<_Res>) reslistSerializable);
				// The preloaded items count as page 0, so the next load-more asks for page 1, and
				// their Guids seed the duplicate check.
				pageIndex = 1;
				lastTenResList=new ArrayList<String>();
				for (int i = 0; i < resList.size(); i++) {
					lastTenResList.add(resList.get(i).Guid);
				}
			}
		}

		mListView = (PullAndLoadListView) viewBoxLayout
				.findViewById(R.id.ResListView);
		mListView.setOnRefreshListener(new PullAndLoadListView.OnRefreshListener() {

			@Override
			public void onRefresh(PullAndLoadListView listView) {
				// Refresh restarts at page 0 with no duplicate history and re-installs load-more,
				// because reaching the last page replaces that listener with an empty one.
				pageIndex = 0;
				tryedMoreThanOnce = false;
				lastTenResList=new ArrayList<String>();
				loadData(WHAT_DID_REFRESH);
				mListView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						tryedMoreThanOnce = false;
						loadData(WHAT_DID_MORE);
					}
				});
			}

		});

		mListView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				tryedMoreThanOnce = false;
				loadData(WHAT_DID_MORE);
			}
		});
		
		//初始化轮换广告数据
		float aspectRatio = 3.74f;// 默认为3.74:1
		// Ad banners use a 1.78:1 ratio when hosted by MainActivity and 3.74:1 elsewhere.
		if (activity.getClass().equals(MainActivity.class)) {
			aspectRatio = 1.78f;
		}
		final float finalAspectRatio = aspectRatio;
		if (adList != null && adList.size() > 0) {
			FrameLayout adListLayout = indexCommon.showSwitchingPics(activity,
					adList, finalAspectRatio);
			mListView.addHeaderView(adListLayout);
			initListData();
		} else {
			// The list is loaded after the ad request finishes or fails, so a returned header is
			// added before the adapter is set.
			GetADListShow getADListShow = new GetADListShow(activity,	cid, positionTypes,
					new GetADListShow.SetOnSuccessListener() {
						@Override
						public void onSuccess(ArrayList<_AD> adList) {
							FrameLayout adListLayout = indexCommon
									.showSwitchingPics(activity, adList,
											finalAspectRatio);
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

	/**
	 * Preloaded items are shown right away through the handler; otherwise page pageIndex is
	 * requested.
	 */
	private void initListData() {
		if (resList != null && resList.size() > 0) {
			Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
			msg.obj = resList;
			msg.sendToTarget();
		} else {
			loadData(WHAT_DID_LOAD_DATA);
		}
	}
	
	/**
	 * The page timing is reported to Umeng analytics under the class's simple name, paired with
	 * onPageStart in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// umeng 模块化统计When the fragment is hidden or visible to the user
		MobclickAgent.onPageEnd(getClass().getSimpleName()); // ActivityName即为设置的手动统计页面统计名称，要求String类型，不能为null
	}

	@Override
	public void onResume() {
		super.onResume();
		// umeng 模块化统计When the fragment is hidden or visible to the user
		MobclickAgent.onPageStart(getClass().getSimpleName()); // ActivityName即为设置的手动统计页面统计名称，要求String类型，不能为null
	}

	private void loadData(final int actionType) {

		Request_GetResList request = new Request_GetResList(activity);
		request.Cid = cid;
		// Page number and size are sent as strings; HasChild is always "0" here.
		request.HasChild = "0";
		request.PIndex = "" + pageIndex;
		request.PSize = "" + pageSize;
		Gson toJson = new Gson();
		String requestStr = toJson.toJson(request);
		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);
		FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_GetResList, params, new AjaxCallBack<String>() {

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A failed initial load sends no message, so the loading layout stays; refresh and
				// load-more still get a message to stop their spinners.
				if (actionType != WHAT_DID_LOAD_DATA) {
					Message msg = mUIHandler.obtainMessage(actionType);
					msg.sendToTarget();
				}
			}

			public void onSuccess(String t) {
				Gson gson = new Gson();
				if (t == null || t.length() == 0) {
					new ToastUtils(activity).show(activity.getResources().getString(
							R.string.net_error), Toast.LENGTH_SHORT);
					if (actionType != WHAT_DID_LOAD_DATA) {
						Message msg = mUIHandler.obtainMessage(actionType);
						msg.sendToTarget();
					}
				} else {
					Response_ResList Response_Info = gson.fromJson(t,
							Response_ResList.class);
					// On Result "0" the same request is repeated once. Because && binds tighter
					// than ||, the next branch gives up on a null reply or a null ResList, but on
					// an empty page only while resList is also empty. An empty page with items
					// already shown falls through to the merge branch.
					if (Response_Info != null&&Response_Info.Result != null&&Response_Info.Result.equals("0")&&!tryedMoreThanOnce) {
						loadData(actionType);
						Log.w(ResNewsView.class.toString(), "接口数据错误，再试一次");
						tryedMoreThanOnce =true;
					}else if(Response_Info == null
							|| Response_Info.ResList == null || Response_Info.ResList
							.size() == 0&&(resList==null||resList.size()==0)) {							
							//不再进行获取新闻操作
							if (actionType != WHAT_DID_LOAD_DATA) {
								Message msg = mUIHandler.obtainMessage(actionType);
								msg.sendToTarget();
							}
					} else {
						// Refresh clears old items only after a usable reply arrives, so a failed
						// refresh keeps the current list.
						if (actionType == WHAT_DID_REFRESH) {
							resList.clear();
						}
						
						// Example: with pageIndex 1 and a full page of pageSize items, pageIndex
						// becomes 2. A shorter page with Result "1" removes the load-more footer
						// instead.
						if(Response_Info.ResList.size() == pageSize){
							// 当返回的数据集等于设置的每页总数时，说明还有数据，可以进行下一页操作
							pageIndex++;
						}else if(Response_Info.Result!=null&&Response_Info.Result.equals("1")){
							mListView.removeLoadMoreView();
							mListView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {

								@Override
								public void onLoadMore() {
								}
							});
						}
						// Items whose Guid appeared on the previous page are logged and skipped.
						if(lastTenResList!=null&&lastTenResList.size()>0){
							for(int k=0;k<Response_Info.ResList.size();k++){
								if(lastTenResList.contains(Response_Info.ResList.get(k).Guid)){
									Log.w("数据重复", ""+k);
								}else{
									resList.add(Response_Info.ResList.get(k));
								}
							}
						}else{
							resList.addAll(Response_Info.ResList);
						}
						// The history is rebuilt from the whole reply, skipped items included, so
						// each page is checked only against the one before it.
						lastTenResList=new ArrayList<String>();
						for(int i=0;i<Response_Info.ResList.size();i++){
							lastTenResList.add(Response_Info.ResList.get(i).Guid);
						}
						// msg.obj carries the page just received, but the handler redraws from the
						// shared resList.
						Message msg = mUIHandler.obtainMessage(actionType);
						msg.obj = Response_Info.ResList;
						msg.sendToTarget();
					}
				}
			}
		});
	}
}
