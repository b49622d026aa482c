/*
 * Runs a keyword search against the resource-list endpoint and shows the results in a paged list.
 * onCreate shows a progress dialog and loads the first page; each scroll to the end loads the next
 * page with the same keyword. Replies are appended to resList. A message to mUIHandler then either
 * builds the adapter over that list on the first load or refreshes it on later pages. A failed
 * call or a Result of "0" is retried once, and each page that reaches the list also records the
 * keyword in the search history.
 */
package com.nortedor.app110.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nortedor.app110.R;
import com.nortedor.app110.adapter.ResList_Adapter_FavOrSearch;
import com.nortedor.app110.common.ToastUtils;
import com.nortedor.app110.request.model.Request_GetResList;
import com.nortedor.app110.request.model.Request_SearchWord;
import com.nortedor.app110.response.model.Response_ResList;
import com.nortedor.app110.response.model._Res;
import com.nortedor.app110.system.SysConstant;
import com.nortedor.app110.view.ResNewsView;
import com.nortedor.app110.view.listview.LoadMoreListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SearchResult extends Activity {
	private Activity activity;
	private LoadMoreListView mListView;
	private ResList_Adapter_FavOrSearch mAdapter;

	private ArrayList<_Res> resList;

	private String keyword;

	private ProgressDialog dialog;
	/**
	 * Starts at 0 and advances only when a reply fills a whole page.
	 */
	private int pageIndex;
	private int pageSize = SysConstant.PAGE_SIZE;
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_MORE = 2;
	/**
	 * Set by the first retry and never reset, so the screen gets at most one retry across all
	 * pages and both kinds of error.
	 */
	private boolean tryedMoreThanOnce = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchresult);
		activity = this;

		resList = new ArrayList<_Res>();

		// The "keyword" extra is required here; invoke always sets it.
		keyword = getIntent().getExtras().getString("keyword");
		setBackBtn();
		dialog = new ProgressDialog(activity);
		dialog.setMessage("正在搜索，请稍候...");
		dialog.setCanceledOnTouchOutside(false);// 点击Dialog之外不会让dialog消失
		dialog.show();
		mListView = (LoadMoreListView) findViewById(R.id.ResListView);
		mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Reuses the current pageIndex, which the previous full reply has already
				// advanced.
				loadData(WHAT_DID_MORE, keyword);
			}
		});
		loadData(WHAT_DID_LOAD_DATA, keyword);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	private void setBackBtn() {
		ImageView backBtn = (ImageView) activity.findViewById(R.id.ivLeftImage);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void loadData(final int actionType,
			 String keyWord) {

		Request_GetResList request = new Request_GetResList(activity);
		// Page index and size are sent as strings; MaxDate is empty and HasChild is "0".
		request.PIndex = "" + pageIndex;
		request.PSize = "" + pageSize;
		request.KeyWord = keyWord;
		request.MaxDate = "";
		request.HasChild = "0";
		Log.w("搜索关键字",keyWord);

		Gson toJson = new Gson();
		String requestStr = toJson.toJson(request);

		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);

		FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_GetResList, params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A second failure shows a toast, closes the dialog and ends the screen. The first
				// failure repeats the same request with the stored keyword and keeps the dialog
				// up.
				if(tryedMoreThanOnce){
					new ToastUtils(activity).show("没有找到相关内容，请稍后再试", Toast.LENGTH_LONG);
					dialog.dismiss();
					finish();
				}else{
					loadData(actionType, keyword);
					Log.w(ResNewsView.class.toString(), "接口数据错误，再试一次");
					tryedMoreThanOnce = true;
				}
			}

			@Override
			public void onSuccess(String t) {

				Gson gson = new Gson();
				Response_ResList Response_Info = gson.fromJson(t,
						Response_ResList.class);
				// An empty body or a missing list counts as an empty page.
				if (Response_Info == null)
					Response_Info = new Response_ResList();
				if (Response_Info.ResList == null)
					Response_Info.ResList = new ArrayList<_Res>();

				// 接口返回错误时再试一次
				if (Response_Info.Result != null
						&& Response_Info.Result.equals("0")
						&&!tryedMoreThanOnce ) {
					loadData(actionType, keyword);
					Log.w(ResNewsView.class.toString(), "接口数据错误，再试一次");
					tryedMoreThanOnce = true;
				} else {
					dialog.dismiss();
					// The body runs if this page has items or earlier pages did. With an empty
					// page after earlier ones, the list is kept.
					if( (Response_Info != null
							&& Response_Info.ResList != null && Response_Info.ResList
							.size() != 0)||(resList != null
							&& resList.size() != 0)) {
						// Example: a reply with exactly pageSize items moves pageIndex from 0 to
						// 1. A shorter reply with Result "1" is the last page, so the footer is
						// removed and load-more gets a listener that does nothing.
						if (Response_Info.ResList.size() == pageSize) {
							pageIndex++;
							// 如果resList小于预设则说明是最后一页，则不用再增加索引了
						} else if (Response_Info.Result != null
								&& Response_Info.Result.equals("1")) {
							// 最后一页,不再加载更多
							mListView.removeLoadMoreView();
							mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
								@Override
								public void onLoadMore() {
								}
							});
						}
						// New items go into the same list the adapter wraps, so the handler only
						// has to create or notify the adapter.
						resList.addAll(Response_Info.ResList);

						Message msg = mUIHandler.obtainMessage(actionType);
						msg.obj = Response_Info.ResList;
						msg.sendToTarget();
						// Records the keyword with Tp "1" after every page that is shown; the
						// reply is ignored.
						addSearchRecord();
					} else {
						// Reached when neither this page nor any earlier one had items: the list
						// is hidden and R.id.CurLiuLiangInfo is shown in its place.
						mListView.setVisibility(View.GONE);
						TextView tv = (TextView)activity.findViewById(R.id.CurLiuLiangInfo);
						tv.setVisibility(View.VISIBLE);
					}	
					}
			}

		});
	}
	/*添加搜索记录*/
	private void addSearchRecord(){
		Request_SearchWord request = new Request_SearchWord(activity);
		request.KeyWord = keyword;
		request.Tp = "1";

		Gson toJson = new Gson();
		String requestStr = toJson.toJson(request);

		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);

		FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_SearchWord, params,new AjaxCallBack<String>() {});
	}
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// The first load builds the adapter over resList and later pages only notify it, so a
			// first-load message has to arrive before any load-more message.
			case WHAT_DID_LOAD_DATA:
				mAdapter = new ResList_Adapter_FavOrSearch(
						activity, resList);
				mListView.setAdapter(mAdapter);
				mListView.onLoadMoreComplete();
				break;
			case WHAT_DID_MORE:
				mAdapter.notifyDataSetChanged();
				mListView.onLoadMoreComplete();
				break;
			default:
				break;
			}
		}
	};

	public static void invoke(Activity activity, String keyword) {

		Intent intent = new Intent(activity, SearchResult.class);
		intent.putExtra("keyword", keyword);

		activity.startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=false;
		// Only a first back press, not auto-repeats, closes the screen; other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.activity.finish();
			handled=true;
		}
		else{
			handled=super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
