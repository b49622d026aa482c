/*
 * Shows the replies for one resource passed in the intent, split into a hot group and a newest
 * group, with a floating section header above the list. loadData posts the resource Guid and
 * paging values. On page 0 it inserts placeholder entries (MsgID -1 and -2) ahead of each group,
 * then appends the page to replyList and signals mUIHandler to build or refresh the adapter. The
 * scroll listener moves and relabels the floating header against the newest-group row that the
 * adapter reports. A sent reply, from the bottom bar or the empty-state button, or the adapter's
 * refresh callback, resets paging to page 0 and reloads.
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
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nortedor.app110.R;
import com.nortedor.app110.adapter.ReplyListAdapter;
import com.nortedor.app110.common.ToastUtils;
import com.nortedor.app110.request.model.Request_GetReplyRecord;
import com.nortedor.app110.response.model.Response_GetReplyRecord;
import com.nortedor.app110.response.model._ReplyInfo;
import com.nortedor.app110.response.model._Res;
import com.nortedor.app110.system.SysConstant;
import com.nortedor.app110.view.InputReplyView;
import com.nortedor.app110.view.listview.ReplyLoadMoreListView;
import com.nortedor.app110.system.BundleFlag;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 功能：跟帖List<br>
 * 接收参数：Res_Info 资源详情<br>
 */
public class ReplyListActivity extends Activity {
	
	private static final int WHAT_DID_LOAD_DATA = 0;
	
	/** 加载更多 */
	private static final int WHAT_DID_MORE = 2;
	
	private Activity activity;
	public InputReplyView inputReplyView;
	
	private int pageIndex;
	private int pageSize = SysConstant.PAGE_SIZE;
	
	/**
	 * Reply count as text from the intent; it is incremented after each sent reply and shown on
	 * ReplyNumView followed by 跟帖.
	 */
	private String replyNum;
	
	/**
	 * Must be present in the intent: onCreate reads Cname and loadData reads Guid from it
	 * directly.
	 */
	private _Res resInfo;
	
	private ReplyLoadMoreListView mListView;
	private ArrayList<_ReplyInfo> replyList;
	private ReplyListAdapter mAdapter;
	
	/**
	 * Floating section header, looked up once by showActivityFloatTagView; null until the first
	 * accepted response.
	 */
	private View curFloatView;
	/**
	 * The row the adapter reports through its get-view callback; scroll handling does nothing
	 * until both this and curFloatView are set.
	 */
	private View newestTagView;
	
	// 此条Res的热门跟帖数
	// 如果为0，代表只有最新跟帖
	// 否则，就是 Hot + newest
	private int newestReplyIndex;
	
	/**
	 * Main-thread handler. WHAT_DID_LOAD_DATA builds a new adapter over the current replyList and
	 * wires its callbacks; WHAT_DID_MORE only notifies the existing one.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				RelativeLayout parentLayout = (RelativeLayout) activity.findViewById(R.id.RelativeLayout01);
				mAdapter = new ReplyListAdapter(activity, replyList, parentLayout, resInfo);
				
				mAdapter.setCallRefreshListListener(new ReplyListAdapter.CallRefreshListListener() {
					@Override
					public void refreshList() {
						
						// Resetting the page and swapping in a fresh list makes the reload below
						// start from page 0. Through WHAT_DID_LOAD_DATA it then gets a new adapter
						// over the new list instead of appending to the old one.
						pageIndex = 0;
						replyList = new ArrayList<_ReplyInfo>();
						
						try {
							// The increment is best effort: a missing or non-numeric replyNum
							// makes parseInt throw, the empty catch swallows it, and the label
							// stays as it was.
							int num = Integer.parseInt(replyNum) + 1;
							replyNum = "" + num;
							
							((Button) activity.findViewById(R.id.ReplyNumView)).setText( replyNum + "跟帖");
						}
						catch (Exception e) {
							
						}
						
						loadData(WHAT_DID_LOAD_DATA);
						
					}
				});
				
				mAdapter.setOnGetViewLisener(new ReplyListAdapter.OnGetViewLisener() {
					@Override
					public void onGetView() {
						
						// Caches whichever row the adapter currently reports, so the scroll
						// listener measures that row's position.
						newestTagView = mAdapter.getNewestTagView();
						
					}
				});
				
				mListView.setAdapter(mAdapter);
				
				activity.findViewById(R.id.loadingLayout).setVisibility(LinearLayout.GONE);
				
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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_list_activity);
		
		activity = this;
		
		replyList = new ArrayList<_ReplyInfo>();
		
		Serializable resInfoSerializable = getIntent().getSerializableExtra(BundleFlag.Res_Info);
		if (resInfoSerializable != null) {

			resInfo = (_Res) resInfoSerializable;
		}
		
		// Intent取出跟帖数
		replyNum = getIntent().getStringExtra("ReplyNum");
		((Button) activity.findViewById(R.id.ReplyNumView)).setText(replyNum + "跟帖");
		((Button) activity.findViewById(R.id.ReplyNumView)).setVisibility(View.VISIBLE);
		
		((TextView)findViewById(R.id.tvTitle)).setText(resInfo.Cname);
		
		setBackBtn();
		
		mListView = (ReplyLoadMoreListView) findViewById(R.id.ResListView);
		mListView.setDividerHeight(0);
		
		// Each load-more requests the current pageIndex until onSuccess swaps in a no-op listener.
		mListView.setOnLoadMoreListener(new ReplyLoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				loadData(WHAT_DID_MORE);
			}

		});
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { }
            
            // Runs on every scroll. It first positions the floating header relative to the newest
            // label, then hides or shows that label and sets the header text.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            	
            	if (newestTagView != null && curFloatView != null) {
            		
            		float tagTop = newestTagView.getTop();
            		
            		// Pushing applies only when a hot group exists and the in-list label is still
            		// visible; while the label is INVISIBLE this block is skipped for that scroll
            		// event.
            		if (newestReplyIndex != 0 && newestTagView.getVisibility() == View.VISIBLE) {
	            		// 最新跟帖标签靠近顶部时，将悬浮层向上推
	            		if (tagTop > 0 && tagTop - curFloatView.getHeight() <= 0) {
	            			// The tag is within the header's height of the top, so the header is
	            			// shifted up by the overlap. For example, a header 75 px tall with the
	            			// tag at 30 gives topMargin -45, so the header's bottom meets the tag.
	            			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) curFloatView.getLayoutParams();
	                    	lp.topMargin = (int) (tagTop - curFloatView.getHeight());
	                    	curFloatView.setLayoutParams(lp);
	            		}
	            		// 悬浮层归位
	            		else {
	            			// The tag is further down or at or above 0, so the header returns to
	            			// its normal place.
	            			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) curFloatView.getLayoutParams();
	                    	lp.topMargin = 0;
	                    	curFloatView.setLayoutParams(lp);
	            		}
            		}
            		
            		// 最新跟帖标签已滚出顶部
            		if (tagTop <= 0) {
            			
            			// The label has scrolled past the top, so the in-list row is hidden and
            			// the floating header takes over the newest title.
            			newestTagView.setVisibility(View.INVISIBLE);
            			
            			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) curFloatView.getLayoutParams();
                    	lp.topMargin = 0;
                    	curFloatView.setLayoutParams(lp);
                    	
                    	// 设置悬浮层上的文字
            			Button typeTitleBtn = (Button) curFloatView.findViewById(R.id.ReplyTypeTitleView);
            			typeTitleBtn.setText("最新跟帖");
            			
            		}
            		// 最新跟帖标签可见
            		else {
            			// The label is back in view: the row shows again and the header names the
            			// group above it, hot whenever hot replies exist.
            			newestTagView.setVisibility(View.VISIBLE);
            			
            			// 设置悬浮层上的文字
            			Button typeTitleBtn = (Button) curFloatView.findViewById(R.id.ReplyTypeTitleView);
            			if (newestReplyIndex != 0)
            				typeTitleBtn.setText("热门跟帖");
            			else 
            				typeTitleBtn.setText("最新跟帖");
            				
            		}
            	}
            	
            }
        });
		
		// First fetch; pageIndex is 0 here, so both placeholder entries can be inserted.
		loadData(WHAT_DID_LOAD_DATA);
		
		setBottomActionBar();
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
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void loadData(final int actionType) {
		Request_GetReplyRecord request = new Request_GetReplyRecord(activity);
		// Guid selects the resource; PIndex and PSize travel as strings in the serialised request
		// posted as field req.
		request.Guid = resInfo.Guid;
		request.PIndex = "" + pageIndex;
		request.PSize = "" + pageSize;
		
		// The empty-state panel is hidden before each request; onSuccess shows it again only when
		// page 0 comes back with nothing.
		activity.findViewById(R.id.NoReplyMsgLayout).setVisibility(LinearLayout.GONE);

		Gson toJson = new Gson();
		String requestStr = toJson.toJson(request);
		AjaxParams params = new AjaxParams();
		params.put("req",requestStr);
		FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_GetReplyRecord,params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Failure leaves pageIndex and replyList as they were, so load-more retries the
				// same page.
				new ToastUtils(activity).show(getString(R.string.net_error),
						Toast.LENGTH_LONG);
				activity.findViewById(R.id.loadingLayout).setVisibility(LinearLayout.GONE);
				mListView.onLoadMoreComplete();
			}

			@Override
			public void onSuccess(String t) {
				Gson gson = new Gson();
				Response_GetReplyRecord Response_Info = gson.fromJson(t, Response_GetReplyRecord.class);
				
				activity.findViewById(R.id.loadingLayout).setVisibility(LinearLayout.GONE);
				
				// The response is accepted if either group has items, or if this is a later page.
				// An empty later page therefore ends paging below instead of showing the empty
				// panel, and only a null response or an empty page 0 reaches the else branch.
				if(Response_Info != null && ((Response_Info.ReplyList != null 
						&& Response_Info.ReplyList.size() != 0) 
						|| (Response_Info.HotReplyList != null && Response_Info.HotReplyList.size() != 0)
						|| (pageIndex != 0))) {
					
					// Hot count from this response, read by the scroll listener; 0 means the list
					// has only a newest group.
					newestReplyIndex = Response_Info.HotReplyList != null ? Response_Info.HotReplyList.size() : 0;
					// The header text is applied only on the first call; later calls find
					// curFloatView set and do nothing.
					if (newestReplyIndex != 0)
						showActivityFloatTagView("热门跟帖");
					else 
						showActivityFloatTagView("最新跟帖");
					
					// Hot replies are added on page 0 only, preceded by the MsgID -1 entry.
					if (pageIndex == 0 && Response_Info.HotReplyList != null && Response_Info.HotReplyList.size() > 0) {
						replyList.add(initHotTagInfo());
						replyList.addAll(Response_Info.HotReplyList);
					}
					
					if (Response_Info.ReplyList != null 
							&& Response_Info.ReplyList.size() > 0) {
						// The newest group gets its MsgID -2 entry only on page 0. For example, 3
						// hot and 10 newest on page 0 give [-1, 3 hot, -2, 10 newest], 15 entries
						// in all.
						if (pageIndex == 0)
							replyList.add(initNewestTagInfo());
						replyList.addAll(Response_Info.ReplyList);
					}
					
					// 如果返回的条数等于一页最大条数，索引就加1
					if(Response_Info.ReplyList != null && Response_Info.ReplyList.size() == pageSize) {
						// Paging follows ReplyList only. With a page size of 10, 10 newest replies
						// move pageIndex from 0 to 1; fewer, or none, remove the load-more view
						// and install a no-op listener.
						pageIndex += 1;
					}
					else {
						mListView.removeLoadMoreView();
						mListView.setOnLoadMoreListener(new ReplyLoadMoreListView.OnLoadMoreListener() {
							@Override
							public void onLoadMore() {
								
							}
						});
					}
					
					mListView.setVisibility(ListView.VISIBLE);
					
					// actionType decides whether the handler builds a new adapter (first load or
					// reload) or only notifies the existing one.
					Message msg = mUIHandler.obtainMessage(actionType);  
					msg.obj = Response_Info.ReplyList;  
					msg.sendToTarget();
				}
				else {
					// Empty page 0: the no-reply panel is shown, and its button opens the input
					// for a first reply.
					activity.findViewById(R.id.NoReplyMsgLayout).setVisibility(View.VISIBLE);
					
					((Button) activity.findViewById(R.id.WriteFirstReplyBtn)).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							
							RelativeLayout parentLayout = (RelativeLayout) activity.findViewById(R.id.RelativeLayout01);
							// A new InputReplyView is made on each tap and kept in inputReplyView
							// so the back key can close it.
							inputReplyView = new InputReplyView(activity);
							
							inputReplyView.show(parentLayout, resInfo.Guid, resInfo.Title, "");

							inputReplyView.setOnSendSucessedListener(new InputReplyView.SendSucessedListener() {
									
									@Override
									public void onSucess() {
										
										// After a successful send this does the same reset as the
										// adapter refresh: page 0, a new list, the count plus one
										// with parse failures ignored, and a full reload.
										pageIndex = 0;
										replyList = new ArrayList<_ReplyInfo>();
										
										try {
										
											int num = Integer.parseInt(replyNum) + 1;
											replyNum = "" + num;
											
											((Button) activity.findViewById(R.id.ReplyNumView)).setText( replyNum + "跟帖");
										}
										catch (Exception e) {
											
										}
										
										loadData(WHAT_DID_LOAD_DATA);
										
									}
								});
						}
					});
				}
				
	        }
		});
	}
	
	
	private void showActivityFloatTagView(String tagText) {
		if (curFloatView == null) {
			// Configured only once: 75 px high, since LayoutParams sizes are in pixels, and placed
			// below TopLayout.
			curFloatView = activity.findViewById(R.id.FloatReplyTagLayout);
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 75);//创建LayoutParams对象
			lp.addRule(RelativeLayout.BELOW, R.id.TopLayout);
			curFloatView.setLayoutParams(lp);
			curFloatView.setVisibility(View.VISIBLE);
			
			Button typeTitleBtn = (Button) curFloatView.findViewById(R.id.ReplyTypeTitleView);
			typeTitleBtn.setText(tagText);
		}
	}
	
	/**
	 * Placeholder row with only MsgID set to -1, placed ahead of the hot group.
	 */
	private _ReplyInfo initHotTagInfo() {
		_ReplyInfo hotInfo = new _ReplyInfo();
		hotInfo.MsgID = "-1";
		return hotInfo;
	}
	
	/**
	 * Placeholder row with only MsgID set to -2, placed ahead of the newest group.
	 */
	private _ReplyInfo initNewestTagInfo() {
		_ReplyInfo newestInfo = new _ReplyInfo();
		newestInfo.MsgID = "-2";
		return newestInfo;
	}
	
	/**
	 * Hides the bottom bar when the resource lacks a Guid or Cid, but attaches the input click
	 * listener in every case.
	 */
	private void setBottomActionBar() {
		
		RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.BottomActionBarLayout);
		// A null resInfo, a null or empty Guid, or a null or empty Cid each hide the bar.
		if (resInfo == null || resInfo.Guid == null || resInfo.Guid.length() == 0
				|| resInfo.Cid == null || resInfo.Cid.length() == 0) {
			layout.setVisibility(View.GONE);
		}

		// 跟帖浮层
		RelativeLayout newReplyLayout =  (RelativeLayout) activity.findViewById(R.id.InputLayout);
		newReplyLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				RelativeLayout parentLayout = (RelativeLayout) activity.findViewById(R.id.RelativeLayout01);
				// The input opens inside the root RelativeLayout with the resource's Guid and
				// Title and an empty last argument.
				inputReplyView = new InputReplyView(activity);
				
				inputReplyView.show(parentLayout, resInfo.Guid, resInfo.Title, "");

				inputReplyView.setOnSendSucessedListener(new InputReplyView.SendSucessedListener() {
						
						@Override
						public void onSucess() {
							
							// Once the reply is sent, the list reloads from page 0 with a fresh
							// list and the count bumped by one.
							pageIndex = 0;
							replyList = new ArrayList<_ReplyInfo>();
							
							try {
								int num = Integer.parseInt(replyNum) + 1;
								replyNum = "" + num;
								
								((Button) activity.findViewById(R.id.ReplyNumView)).setText(replyNum + "跟帖");
							}
							catch (Exception e) {
								
							}
							
							loadData(WHAT_DID_LOAD_DATA);
							
						}
					});
				
				
			}});
		
		
	}
	
	public boolean dispatchKeyEvent(KeyEvent event) {

	    // Back first closes a showing reply input and consumes the key; otherwise default handling
	    // applies.
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
	    		&& inputReplyView != null && inputReplyView.viewIsShowing() ) {
	        inputReplyView.removeInputLayout();
	        return true;
	    }

	    return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Passes the count as the ReplyNum string extra and the resource as a Serializable under
	 * BundleFlag.Res_Info, the two values onCreate reads.
	 */
	public static void invoke(Activity activity, _Res resInfo, String replyNum) {
		Intent intent = new Intent(activity, ReplyListActivity.class);
		
		intent.putExtra("ReplyNum", replyNum);
		
		Bundle mBundle = new Bundle();
		mBundle.putSerializable(BundleFlag.Res_Info, resInfo);
		intent.putExtras(mBundle);
		activity.startActivity(intent);
	}
}
