/*
 * Shows a paged list of hot replies fetched from the server. onCreate wires the back button and
 * the list's load-more listener, then asks for the first page. loadData posts the page index and
 * size as JSON, appends each non-empty page to the shared hotReplyList and signals mUIHandler,
 * which builds the adapter on the first load and only refreshes it on later ones. A short page
 * removes the load-more footer and installs a no-op listener, while an empty or unparsable reply
 * only removes the footer.
 */
package com.nortedor.app110.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nortedor.app110.R;
import com.nortedor.app110.adapter.HotReplyListAdapter;
import com.nortedor.app110.common.ToastUtils;
import com.nortedor.app110.request.model.Request_GetHotReplyRecord;
import com.nortedor.app110.response.model.Response_GetHotReplyRecord;
import com.nortedor.app110.response.model._HotReplyInfo;
import com.nortedor.app110.system.SysConstant;
import com.nortedor.app110.view.InputReplyView;
import com.nortedor.app110.view.listview.ReplyLoadMoreListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 热门跟帖列表
 * 
 */
public class HotReplyActivity extends Activity {
	// 加载数据完成
	private static final int WHAT_DID_LOAD_DATA = 0;
	// 更多数据
	private static final int WHAT_DID_MORE = 2;

	private Activity activity;
	// 当前页码
	private int pageIndex;
	// 列表每页数据数量
	private int pageSize = SysConstant.PAGE_SIZE;
	private ReplyLoadMoreListView mListView;
	public InputReplyView inputReplyView;
	private HotReplyListAdapter mAdapter;
	/**
	 * The single list the adapter is built on. Pages are appended to it in place, so a load-more
	 * only needs notifyDataSetChanged and no new adapter.
	 */
	private ArrayList<_HotReplyInfo> hotReplyList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because the framework rejects window features requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.hot_reply_activity);
		activity = this;

		hotReplyList = new ArrayList<_HotReplyInfo>();
		// 后退按钮
		setBackBtn();

		mListView = (ReplyLoadMoreListView) findViewById(R.id.ResListView);
		mListView.setDividerHeight(0);
		// Later pages use WHAT_DID_MORE, so the handler refreshes the existing adapter instead of
		// creating a new one.
		mListView.setOnLoadMoreListener(new ReplyLoadMoreListView.OnLoadMoreListener() {

			public void onLoadMore() {
				loadData(WHAT_DID_MORE);
			}
		});

		// 加载数据
		loadData(WHAT_DID_LOAD_DATA);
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

	// 返回
	private void setBackBtn() {
		ImageView backBtn = (ImageView) activity.findViewById(R.id.ivLeftImage);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * actionType only chooses the handler branch after success. The request always carries the
	 * current pageIndex, which starts at 0 and rises by one per full page: after two full pages it
	 * is 2.
	 */
	private void loadData(int actionType) {
		Request_GetHotReplyRecord request = new Request_GetHotReplyRecord(activity);
		request.PIndex = pageIndex + "";
		request.PSize = pageSize + "";
		Gson gson = new Gson();
		String requestStr = gson.toJson(request);

		AjaxParams params = new AjaxParams();
		// The whole request object travels as one JSON string in the "req" form field.
		params.put("req", requestStr);

		FinalHttp fh = new FinalHttp();

		fh.post(SysConstant.Url_GetHotReplyRecord, params, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable throwable, int errorNo, String strMsg) {
				ToastUtils toastUtils = new ToastUtils(activity);
				toastUtils.show(getString(R.string.net_error), Toast.LENGTH_LONG);
				activity.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
				// Ends the load-more state so the footer can trigger again. pageIndex is
				// unchanged, so a retry asks for the same page.
				mListView.onLoadMoreComplete();
			}

			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				Response_GetHotReplyRecord Response_Info = gson.fromJson(result, Response_GetHotReplyRecord.class);

				activity.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
				// A null response, a null list and an empty list all fall through to the else
				// branch.
				if (Response_Info != null && Response_Info.HotReplyList != null && Response_Info.HotReplyList.size() != 0) {// 获取信息成功
					hotReplyList.addAll(Response_Info.HotReplyList);

					// 加载更多
					if (Response_Info.HotReplyList.size() == pageSize) {
						pageIndex++;
					} else {
						mListView.removeLoadMoreView();
						// Replaces the listener with one that does nothing, so scrolling to the
						// end sends no further requests.
						mListView.setOnLoadMoreListener(new ReplyLoadMoreListView.OnLoadMoreListener() {

							public void onLoadMore() {

							}
						});
					}
					mListView.setVisibility(View.VISIBLE);
					// The message's what is actionType, which picks the first-load or load-more
					// branch below.
					Message msg = mUIHandler.obtainMessage(actionType);
					msg.obj = Response_Info.HotReplyList;
					msg.sendToTarget();
				} else {
					mListView.removeLoadMoreView();
				}
			}
		});
	}

	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case WHAT_DID_LOAD_DATA:
				RelativeLayout parentLayout = (RelativeLayout) activity.findViewById(R.id.RelativeLayout01);
				// Built once, on the shared list, so later pages show up through
				// notifyDataSetChanged.
				mAdapter = new HotReplyListAdapter(activity, hotReplyList, parentLayout);
				mListView.setAdapter(mAdapter);
				activity.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
				mListView.onLoadMoreComplete();
				break;
			case WHAT_DID_MORE:
				mAdapter.notifyDataSetChanged();
				mListView.onLoadMoreComplete();
				break;
			}
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// While the reply input view is showing, back closes it instead of leaving the activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && inputReplyView != null && inputReplyView.viewIsShowing()) {
			inputReplyView.removeInputLayout();
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Starts the activity with no extras; it needs none, because paging state begins at zero.
	 */
	public static void invoke(Activity activity) {

		Intent intent = new Intent(activity, HotReplyActivity.class);
		activity.startActivity(intent);
	}
}
