/*
 * Shows a paged opinion list for one category under a rotating picture header, and drops items
 * already seen on the previous page. onCreateView may take a list that was already loaded
 * elsewhere; in that case the first page is shown without a request and paging resumes at page 1.
 * Otherwise the first page is fetched once the header step ends. loadData posts the request,
 * retries once on a "0" result, filters the reply against lastTenResList, grows resList and
 * pageIndex, and passes the action code to mUIHandler. The handler sets the adapter on the first
 * load; otherwise it refreshes the adapter and stops the matching spinner.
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

import com.google.gson.Gson;
import com.nortedor.app110.MainActivity;
import com.nortedor.app110.R;
import com.nortedor.app110.adapter.ResList_Adapter_Opinion;
import com.nortedor.app110.common.GetADListShow;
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

public class ResOpinionView extends Fragment {

	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;

	private Activity activity;
	private PullAndLoadListView mListView;
	private ResList_Adapter_Opinion mAdapter;

	private RelativeLayout viewBoxLayout;
	private IndexCommon indexCommon;

	private ArrayList<_Res> resList;
	/**
	 * Holds the Guids of the most recent page or of the preset list; a new page skips any item
	 * whose Guid is here and then replaces this list with its own Guids. When empty, nothing is
	 * filtered.
	 */
	private ArrayList<String> lastTenResList;
	private ArrayList<_AD> adList;

	//请求参数
	private String positionTypes;

	/**
	 * Taken from SysConstant.PAGE_SIZE; only a reply of exactly this many items advances
	 * pageIndex.
	 */
	private int pageSize = SysConstant.PAGE_SIZE;
	private int pageIndex;
	/**
	 * Set once a "0" result has been retried, so a second one is handled as data.
	 */
	private boolean tryedMoreThanOnce = false;

	//接收参数
	private String cid = "";
	private String cName = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		pageIndex = 0;

		viewBoxLayout = (RelativeLayout) inflater.inflate(R.layout.refresh_loadmore_listview, container, false);
		indexCommon = new IndexCommon(activity);

		// Created before the arguments are read, so a preset list can be added to it and the
		// handler always has a list to show.
		resList = new ArrayList<_Res>();
		lastTenResList = new ArrayList<String>();

		if (getArguments() != null) {
			cid = getArguments().getString(BundleFlag.cid);
			cName = getArguments().getString(BundleFlag.cName);
			positionTypes = getArguments().getString(BundleFlag.PositionTypes);
			Serializable adlistSerializable = getArguments().getSerializable(BundleFlag.Switch_AD_List);
			if (adlistSerializable != null) {
				adList = (ArrayList<_AD>) adlistSerializable;
			}
			//接收已加载数据，用于保证数据不重复，且不必重新加载
			Serializable reslistSerializable = getArguments().getSerializable(BundleFlag.Res_List);
			// A preset list counts as page 0 already shown: paging continues from page 1, and its
			// Guids seed the duplicate filter.
			if (reslistSerializable != null) {
				resList.addAll((ArrayList<_Res>) reslistSerializable);
				pageIndex = 1;
				lastTenResList = new ArrayList<String>();
				for (int i = 0; i < resList.size(); i++) {
					lastTenResList.add(resList.get(i).Guid);
				}
			}
		}

		mListView = (PullAndLoadListView) viewBoxLayout.findViewById(R.id.ResListView);

		// A pull starts at page 0 with an empty filter, so the whole first page is kept. It also
		// restores a working load-more listener in case the last page swapped in one that does
		// nothing.
		mListView.setOnRefreshListener(new PullAndLoadListView.OnRefreshListener() {
			@Override
			public void onRefresh(PullAndLoadListView pullToRefreshListView) {
				pageIndex = 0;
				tryedMoreThanOnce = false;
				lastTenResList = new ArrayList<String>();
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

		// Header ratio is 1.78 inside MainActivity and 3.74 in any other activity.
		final float aspectRatio;
		if (activity.getClass().equals(MainActivity.class)) {
			aspectRatio = 1.78f;
		} else {
			aspectRatio = 3.74f;
		}

		// The list data is loaded only after the header step ends, so the header view is added
		// before the adapter is set.
		if (adList != null && adList.size() > 0) {
			FrameLayout adListLayout = indexCommon.showSwitchingPics(activity, adList, aspectRatio);
			mListView.addHeaderView(adListLayout);

			initListData();
		} else {
			GetADListShow getADListShow = new GetADListShow(activity, cid, positionTypes, new GetADListShow.SetOnSuccessListener() {
				@Override
				public void onSuccess(ArrayList<_AD> adList) {
					FrameLayout adListLayout = indexCommon.showSwitchingPics(activity, adList, aspectRatio);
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
		//加载数据
		if (resList != null && resList.size() > 0) {
			Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
			msg.obj = resList;
			msg.sendToTarget();
		} else {
			loadData(WHAT_DID_LOAD_DATA);
		}
	}

	@Override
	public void onPause() {
		super.onPause(); // Call the Fragment onPause() method
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		super.onResume(); // Call the Fragment onResume() method
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	/**
	 * Same request shape as the news list, but with HasChild "0" and posted to
	 * Url_GetOpinionResList; MaxDate is not set here.
	 */
	private void loadData(final int actionType) {
		Request_GetResList request = new Request_GetResList(activity);

		request.Cid = cid;
		request.HasChild = "0";
		request.PIndex = (pageIndex + "");
		request.PSize = (pageSize + "");
		Gson toJson = new Gson();
		String requestStr = toJson.toJson(request);

		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);
		FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_GetOpinionResList, params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A failed first load posts nothing; refresh and load-more still get their spinner
				// stopped.
				if (actionType != WHAT_DID_LOAD_DATA) {
					Message msg = mUIHandler.obtainMessage(actionType);
					msg.sendToTarget();
				}
			}

			@Override
			public void onSuccess(String t) {
				Gson gson = new Gson();
				final Response_ResList Response_Info = gson.fromJson(t, Response_ResList.class);
				// A "0" result is retried once; the flag set just after makes a second "0" reply
				// fall through to the data handling.
				if (Response_Info != null && Response_Info.Result != null && Response_Info.Result.equals("0")
						&& !tryedMoreThanOnce) {
					loadData(actionType);
					Log.w(ResNewsView.class.toString(), "接口数据错误，再试一次");
					tryedMoreThanOnce = true;
				} else {
					if (Response_Info != null && Response_Info.ResList != null
							&& (Response_Info.ResList.size() != 0
							|| resList != null && resList.size() != 0)) {
						// A refresh clears the list only once a usable reply has arrived.
						if (actionType == WHAT_DID_REFRESH) {
							resList.clear();
						}
						// Paging counts the raw reply, before duplicates are dropped, so a full
						// page advances pageIndex even if some of its items are skipped.
						if (Response_Info.ResList.size() == pageSize) {
							pageIndex++;
						} else {
							if (Response_Info.Result != null && Response_Info.Result.equals("1")) {
								//没有数据则移除加载更多视图
								mListView.removeLoadMoreView();

								// A listener that does nothing stops further load-more requests
								// until a refresh installs a working one.
								mListView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
									@Override
									public void onLoadMore() {

									}
								});
							}
						}
						// Example: with lastTenResList holding a, b, c and a reply of c, d, e,
						// only d and e are added, and index 0 is logged as a duplicate.
						if (lastTenResList == null || lastTenResList.size() <= 0) {
							resList.addAll(Response_Info.ResList);
						} else {
							for (int k = 0; k < Response_Info.ResList.size(); k++) {
								if (!lastTenResList.contains(Response_Info.ResList.get(k).Guid)) {
									resList.add(Response_Info.ResList.get(k));
								} else {
									Log.w("数据重复", k + "");
								}
							}
						}
						// Rebuilt from the whole reply, skipped items included, so the next page
						// is checked against this page only.
						lastTenResList = new ArrayList<String>();
						for (int i = 0; i < Response_Info.ResList.size(); i++) {
							lastTenResList.add(Response_Info.ResList.get(i).Guid);
						}

						Message msg = mUIHandler.obtainMessage(actionType);
						msg.obj = Response_Info.ResList;
						msg.sendToTarget();
					} else if (actionType != WHAT_DID_LOAD_DATA) {
						// An answer without a list ends a refresh or load-more as a failure does.
						Message msg = mUIHandler.obtainMessage(actionType);
						msg.sendToTarget();
					}
				}
			}
		});
	}

	/**
	 * Carries the action code from the HTTP callbacks and from initListData to the views; msg.obj
	 * is not read here.
	 */
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case WHAT_DID_LOAD_DATA:
					// The first load sets an adapter over resList and hides the loading layout
					// only when there are rows; unlike the other two cases, it stops no spinner.
					mAdapter = new ResList_Adapter_Opinion(activity, resList, cName, cid);
					if (mAdapter != null && mAdapter.getCount() > 0) {
						mListView.setVisibility(View.VISIBLE);
						viewBoxLayout.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
					}
					mListView.setAdapter(mAdapter);
					break;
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
}
