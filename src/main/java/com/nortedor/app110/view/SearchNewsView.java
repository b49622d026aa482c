/*
 * Shows a paged list of resources for one category id and one day, fetched from a server by JSON
 * posts. Each load sends the current page index and size; the reply is appended to resList, and a
 * Handler message then refreshes the adapter and ends the list's refresh or load-more state. The
 * first load builds the adapter and a calendar picker. Picking a day reopens SearchNewsActivity
 * for that day. pageIndex and tryedMoreThanOnce are shared by every load, so a pull-to-refresh
 * resets both before it starts.
 */
package com.nortedor.app110.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.nortedor.app110.R;
import com.nortedor.app110.activity.SearchNewsActivity;
import com.nortedor.app110.adapter.ResList_Adapter_News;
import com.nortedor.app110.request.model.Request_GetResListByDay;
import com.nortedor.app110.response.model.Response_ResList;
import com.nortedor.app110.response.model._Res;
import com.nortedor.app110.view.calendar.CalendarDialogView;
import com.nortedor.app110.view.listview.PullAndLoadListView;
import com.nortedor.app110.system.BundleFlag;
import com.nortedor.app110.system.SysConstant;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SearchNewsView extends CalendarDialogView {

	private PullAndLoadListView mListView;

	private ArrayList<_Res> resList;

	private ResList_Adapter_News mAdapter;

	/** 每页的条目数 **/
	private int pageSize = 5;

	/** 当前页索引 **/
	private int pageIndex;

	/**
	 * Allows one automatic retry when the server answers with Result "0". It is cleared before
	 * each refresh or load-more so every user action gets its own retry.
	 */
	private boolean tryedMoreThanOnce = false;

	/**
	 * These three come from the fragment arguments and are sent with every request. If the
	 * arguments lack a key, getString gives null and replaces the "" default.
	 */
	private String cid = "";
	
	private String cName = "";
	private String searchDay = "";

	private RelativeLayout viewBoxLayout;

	private Activity activity;
	/**
	 * Message codes; loadData also passes them back as the action type, so a reply is routed to
	 * the matching UI step.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		activity = getActivity();
		viewBoxLayout = (RelativeLayout) inflater.inflate(
				R.layout.refresh_loadmore_listview, container, false);

		if (getArguments() != null) {
			cid = getArguments().getString(BundleFlag.cid);
			cName = getArguments().getString(BundleFlag.cName);
			searchDay = getArguments().getString(BundleFlag.Search_Day);
		}

		mListView = (PullAndLoadListView) viewBoxLayout
				.findViewById(R.id.ResListView);
		mListView.setDividerHeight(0);
		// A refresh restarts at page 0. It reinstalls the load-more listener because reaching the
		// last page replaces that listener with a no-op.
		mListView.setOnRefreshListener(new PullAndLoadListView.OnRefreshListener() {

			public void onRefresh(PullAndLoadListView pullAndLoadListView) {
				pageIndex = 0;
				tryedMoreThanOnce = false;
				loadData(WHAT_DID_REFRESH);
				mListView
						.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
							public void onLoadMore() {
								tryedMoreThanOnce = false;
								loadData(WHAT_DID_MORE);
							}
						});
			}
		});

		// set a listener to be invoked when the list reaches the end
		mListView
				.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
					public void onLoadMore() {
						tryedMoreThanOnce = false;
						loadData(WHAT_DID_MORE);
					}
				});
		// The list must exist before loadData, since the success callback appends to it.
		resList = new ArrayList<_Res>();
		loadData(WHAT_DID_LOAD_DATA);

		return viewBoxLayout;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	/**
	 * 队列的消息操作
	 */
	private Handler	mUIHandler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case WHAT_DID_LOAD_DATA:
					initCalendarView(activity);
					// Picking a day opens a new SearchNewsActivity for that day. The current
					// screen is finished only when it is itself a SearchNewsActivity, which keeps
					// search screens from stacking.
					selectedDayListener = new SelectedDayListener() {
						
						public void selected(String year_month_day) {
							hideDialog();
							SearchNewsActivity.invoke(activity,cid,cName, year_month_day);
							if(activity instanceof SearchNewsActivity){
								activity.finish();
							}
						}
					};
					
					mAdapter = new ResList_Adapter_News(activity,new ResList_Adapter_News.SearchButtonClick() {
						public void click() {
							showDialog();
						}
					}, resList,cName,cid);
					// With no rows the list stays hidden behind the loading layout. It is still
					// given the adapter so later data can appear.
					if (mAdapter != null && mAdapter.getCount() > 0) {
						mListView.setVisibility(View.VISIBLE);
						viewBoxLayout.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
					}
					mListView.setAdapter(mAdapter);
					mListView.onLoadMoreComplete();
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

	/**
	 * Builds the request from the shared paging state and posts it. The callback decides how to
	 * merge the reply and which UI message to send, based on actionType.
	 */
	private void loadData(final int actionType) {

		Request_GetResListByDay request = new Request_GetResListByDay(activity);
		request.Cid = cid;
		request.HasChild = "1";
		request.PIndex = "" + pageIndex;
		request.PSize = "" + pageSize;
		request.QueryDate = searchDay;
		
		Gson toJson = new Gson();
		String requestStr = toJson.toJson(request);

		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);

		FinalHttp fh = new FinalHttp();

		fh.post(SysConstant.Url_GetResListByDay, params,
				new AjaxCallBack<String>() {
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// A failed first load sends nothing, so the loading layout stays visible.
						// A failed refresh or load-more still sends its message so the spinner
						// stops.
						if (actionType != WHAT_DID_LOAD_DATA) {
							Message msg = mUIHandler
									.obtainMessage(actionType);
							msg.sendToTarget();
						}
					}

					public void onSuccess(String t) {
						Gson gson = new Gson();
						Response_ResList Response_Info = gson.fromJson(
								t, Response_ResList.class);
						// A reply with Result "0" is retried once with the same action. After that
						// it falls through to the branches below.
						if (Response_Info != null && Response_Info.Result != null
								&& Response_Info.Result.equals("0")
								&& !tryedMoreThanOnce) {
							loadData(actionType);
							Log.w(SearchNewsView.class
									.toString(), "接口数据错误，再试一次");
							tryedMoreThanOnce = true;
						} else if (Response_Info != null && Response_Info.ResList != null && (Response_Info.ResList
								.size() != 0 || ( resList != null && resList
								.size() !=0))) {

							if (actionType == WHAT_DID_REFRESH) {
								resList.clear();
							}

							// For example, with pageSize 5, a 5-row reply moves pageIndex from 0
							// to 1. A 3-row reply with Result "1" ends paging: the footer is
							// removed and load-more does nothing.
							if (Response_Info.ResList.size() == pageSize) {
								pageIndex++;
							} else if (Response_Info.Result != null
									&& Response_Info.Result.equals("1")) {
								mListView.removeLoadMoreView();
								mListView
										.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
											public void onLoadMore() {
												return;
											}
										});
							}

							resList.addAll(Response_Info.ResList);
							Message msg = mUIHandler
									.obtainMessage(actionType);
							msg.obj = Response_Info.ResList;
							msg.sendToTarget();
						} else if (resList != null && resList.size() != 0) {
							// An answer without a list keeps the rows and ends the refresh or load-more.
							Message msg = mUIHandler
									.obtainMessage(actionType);
							msg.sendToTarget();
						} else {
							viewBoxLayout.findViewById(R.id.NoResMsgView).setVisibility(View.VISIBLE);
							viewBoxLayout.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
						}
					}
				});
	}
}
