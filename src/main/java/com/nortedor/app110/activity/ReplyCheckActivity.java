/*
 * Shows a paged list of replies awaiting audit, fetched from the audit-reply endpoint. loadData
 * posts the current pageIndex and pageSize as a Gson-built JSON string in the "req" form field. It
 * appends each non-empty page to hotReplyList, then posts a message to mUIHandler: the first page
 * builds the adapter and later pages only notify it. Paging stops once a page comes back shorter
 * than pageSize, or empty.
 */
package com.nortedor.app110.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nortedor.app110.R;
import com.nortedor.app110.adapter.ReplyCheckAdapter;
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
 * 功能：查看评论审核。<br>
 */
public class ReplyCheckActivity extends Activity {
	
	/**
	 * Message codes double as the actionType passed to loadData, so the handler knows whether to
	 * build the adapter or only refresh it.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	
	/** 加载更多 */
	private static final int WHAT_DID_MORE = 2;
	
	private Activity activity;
	/**
	 * Never assigned in this class; dispatchKeyEvent acts on it only after other code has set it
	 * and its input view is showing.
	 */
	public InputReplyView inputReplyView;
	
	/**
	 * Zero-based page to request next; it starts at 0 and moves forward only after a full page.
	 */
	private int pageIndex;
	private int pageSize = SysConstant.PAGE_SIZE;
	
	private ReplyLoadMoreListView mListView;
	/**
	 * Created once in onCreate and never replaced here, so every page is appended to the same list
	 * that is handed to the adapter.
	 */
	private ArrayList<_HotReplyInfo> hotReplyList;
	private ReplyCheckAdapter mAdapter;

	/**
	 * Built with the no-argument constructor while the activity is constructed, so messages are
	 * handled on the main thread's looper; the network callback routes its list updates through
	 * here by actionType.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				// Runs only on the first successful page; if the first response is empty this
				// branch never runs and no adapter is set.
				RelativeLayout parentLayout = (RelativeLayout) activity.findViewById(R.id.RelativeLayout01);
				mAdapter = new ReplyCheckAdapter(activity, hotReplyList, parentLayout);
				mListView.setAdapter(mAdapter);
				
				activity.findViewById(R.id.loadingLayout).setVisibility(LinearLayout.GONE);
				
				// onFailure makes the same call, so every request path ends with
				// onLoadMoreComplete.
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
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView; requesting a window feature after content is added
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_reply_activity);
		
		activity = this;
		
		hotReplyList = new ArrayList<_HotReplyInfo>();
		
		((TextView)findViewById(R.id.tvTitle)).setText("跟帖审核");
		
		setBackBtn();
		
		mListView = (ReplyLoadMoreListView) findViewById(R.id.ResListView);
		mListView.setDividerHeight(0);
		
		// Each load-more requests the current pageIndex; this listener is swapped for a no-op once
		// the last page arrives.
		mListView.setOnLoadMoreListener(new ReplyLoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				loadData(WHAT_DID_MORE);
			}

		});
		
		// Initial fetch with pageIndex 0; its result creates the adapter.
		loadData(WHAT_DID_LOAD_DATA);
	}
	@Override
	protected void onPause() {
	    super.onPause();
	    // The page name is the simple class name; these calls pair with onPageStart and onResume
	    // below.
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
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void loadData(final int actionType) {
		Request_GetHotReplyRecord request = new Request_GetHotReplyRecord(activity);
		// Index and size are sent as strings inside the serialised request object.
		request.PIndex = "" + pageIndex;
		request.PSize = "" + pageSize;

		Gson toJson = new Gson();
		String requestStr = toJson.toJson(request);
		AjaxParams params = new AjaxParams();
		params.put("req",requestStr);
		FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_GetAuditReplyRecord,params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// On failure pageIndex is left unchanged, so the next load-more retries the same
				// page.
				new ToastUtils(activity).show(getString(R.string.net_error),
						Toast.LENGTH_LONG);
				activity.findViewById(R.id.loadingLayout).setVisibility(LinearLayout.GONE);
				mListView.onLoadMoreComplete();
			}

			@Override
			public void onSuccess(String t) {
				Gson gson = new Gson();
				// Gson returns null for an empty body, which the check below treats like an empty
				// page.
				Response_GetHotReplyRecord Response_Info = gson.fromJson(t, Response_GetHotReplyRecord.class);
				
				activity.findViewById(R.id.loadingLayout).setVisibility(LinearLayout.GONE);
				
				if(Response_Info != null && Response_Info.HotReplyList != null 
						&& Response_Info.HotReplyList.size() != 0) {
					
					hotReplyList.addAll(Response_Info.HotReplyList);
					
					// 如果返回的条数等于一页最大条数，索引就加1
					if(Response_Info.HotReplyList.size() == pageSize) {
						pageIndex += 1;
					}
					else {
						// A short page means no more data. For example, with a page size of 10, a
						// page of 10 items moves pageIndex from 0 to 1, while a page of 7 removes
						// the load-more view and installs a no-op listener so further scrolling
						// sends nothing.
						mListView.removeLoadMoreView();
						mListView.setOnLoadMoreListener(new ReplyLoadMoreListView.OnLoadMoreListener() {
							@Override
							public void onLoadMore() {
								
							}
						});
					}
					
					
					mListView.setVisibility(ListView.VISIBLE);
					
					// The UI update is keyed by actionType: first load or more.
					Message msg = mUIHandler.obtainMessage(actionType);  
					msg.obj = Response_Info.HotReplyList;  
					msg.sendToTarget();
				}
				else {
					// A null response or an empty page only drops the load-more view; nothing is
					// appended and pageIndex stays.
					mListView.removeLoadMoreView();
				}
				
	        }
		});
	}
	
	public boolean dispatchKeyEvent(KeyEvent event) {

	    // The back key first closes an open reply input and is consumed; otherwise default
	    // handling applies.
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
	    		&& inputReplyView != null && inputReplyView.viewIsShowing() ) {
	        inputReplyView.removeInputLayout();
	        return true;
	    }

	    return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Needs no extras; the request takes only paging values and the activity passed to its
	 * constructor.
	 */
	public static void invoke(Activity activity) {
		Intent intent = new Intent(activity, ReplyCheckActivity.class);
		activity.startActivity(intent);
	}
}
