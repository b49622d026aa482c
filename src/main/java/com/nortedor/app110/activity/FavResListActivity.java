/*
 * Shows the user's favorited resources as a paged list with an edit toggle for per-item delete
 * buttons. loadData posts the current page index and size, appends the returned items to resList,
 * then posts its action code to mUIHandler. The first-load code builds the adapter, hides the
 * loading view and wires the toggle; the load-more code only refreshes the existing adapter.
 * pageIndex advances only after a full page. A short page with Result "1" ends paging, and an
 * empty first page with Result "1" shows the empty message instead of the list.
 */
package com.nortedor.app110.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nortedor.app110.R;
import com.nortedor.app110.adapter.ResList_Adapter_SwipeDelete;
import com.nortedor.app110.common.ToastUtils;
import com.nortedor.app110.request.model.Request_FavResList;
import com.nortedor.app110.response.model.Response_ResList;
import com.nortedor.app110.response.model._Res;
import com.nortedor.app110.system.SysConstant;
import com.nortedor.app110.view.listview.LoadMoreListView;
import com.nortedor.app110.view.listview.LoadMoreListView.OnLoadMoreListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FavResListActivity extends Activity{

	/**
	 * Both codes serve as loadData's actionType and as the Message.what that mUIHandler switches
	 * on.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0; 
	private static final int WHAT_DID_MORE = 2;
	
	private Activity activity;  
	
	private ArrayList<_Res> resList;
	private ResList_Adapter_SwipeDelete mAdapter;
	private LoadMoreListView mListView;
	private int pageSize = SysConstant.PAGE_SIZE;
	/**
	 * Starts at the int default of 0, so the first request asks for page "0".
	 */
	private int pageIndex;
	/**
	 * Read when each adapter is built; changing it has no effect until a new adapter is set.
	 */
	private boolean showListOfItemDeleteBtn = false;
	  
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		  
		  requestWindowFeature(Window.FEATURE_NO_TITLE); 
		  
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.fav_res_activity);
		  activity = this;   
		  resList = new ArrayList<_Res>();
		  
		  setBackBtn();
			
		  mListView = (LoadMoreListView)findViewById(R.id.ResListView);
		  mListView.setOnLoadMoreListener(new OnLoadMoreListener() {
			public void onLoadMore() {
				loadData(WHAT_DID_MORE);
			}
		  });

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
	 
	private void setBackBtn(){
		ImageView backBtn = (ImageView)activity.findViewById(R.id.ivLeftImage);
		backBtn.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				finish();
			}
		});
	}
	 
	private void setShowDeleteBtn(){
		final ImageView showDeleteBtn = (ImageView)activity.findViewById(R.id.NowShowDeleteBtn);
		showDeleteBtn.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				// The first tap finds a null tag and takes the else branch, which shows the delete
				// buttons and sets the tag to "saveModel". The next tap matches here, hides them
				// and sets "deleteModel", so each tap flips the mode.
				if(showDeleteBtn.getTag() != null && !showDeleteBtn.getTag().equals("deleteModel") && !showDeleteBtn.getTag().equals("")){
					
					showListOfItemDeleteBtn = false;
					
					// The flag reaches the adapter only through its constructor, so a new adapter
					// is built for each mode switch.
					mAdapter = new ResList_Adapter_SwipeDelete(activity, resList, showListOfItemDeleteBtn);
					mListView.setAdapter(mAdapter);  
					mAdapter.notifyDataSetChanged();
					
					showDeleteBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_delete_btn));
					
					showDeleteBtn.setTag("deleteModel");
				}else{
					showListOfItemDeleteBtn = true;
					
					mAdapter = new ResList_Adapter_SwipeDelete(activity, resList, showListOfItemDeleteBtn);
					mListView.setAdapter(mAdapter); 
					mAdapter.notifyDataSetChanged();
					
					showDeleteBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_save_btn));
					
					showDeleteBtn.setTag("saveModel");
				}
			}
			
		});
	}
	
	/**
	 * Created with the Activity on the main thread, so it binds to the main looper and handles
	 * messages there.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case WHAT_DID_LOAD_DATA:
					mAdapter = new ResList_Adapter_SwipeDelete(activity, resList, showListOfItemDeleteBtn);
					mListView.setAdapter(mAdapter);  
					activity.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
					mListView.onLoadMoreComplete();
					 
					// The toggle's listener is installed only once a first page has been shown; on
					// an empty list the toggle is hidden instead.
					setShowDeleteBtn();
					
					break;
				case WHAT_DID_MORE:  
					// New rows appear only because the adapter is given the same resList object
					// that loadData appends to.
					mAdapter.notifyDataSetChanged();
					mListView.onLoadMoreComplete();
					break;			
			}
		};
	};
	
	private void loadData(final int actionType){
		 
		Request_FavResList request = new Request_FavResList(activity);
		// The server takes the paging values as strings, so both ints are sent as decimal text.
		request.PIndex = "" + pageIndex;
		request.PSize = "" + pageSize;
        Gson toJson = new Gson();	  
        String requestStr =  toJson.toJson(request);  
        AjaxParams params = new AjaxParams();  
        params.put("req" ,  requestStr);
        
        FinalHttp fh = new FinalHttp(); 
		fh.post(SysConstant.Url_GetFavResList, params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg){
				new ToastUtils(activity).show(getString(R.string.net_error), Toast.LENGTH_LONG);
			}

			@Override
			public void onSuccess(String t) { 
				Gson gson = new Gson();  
                Response_ResList Response_Info = gson.fromJson(t, Response_ResList.class); 
                
                // The loading view is hidden on every success response, including the error and
                // empty cases below.
                View loadingView = activity.findViewById(R.id.loadingLayout);
                loadingView.setVisibility(View.GONE);
                
                if(Response_Info == null){
                	new ToastUtils(activity).show(getString(R.string.net_error), Toast.LENGTH_LONG);
                	return;
                }
                // A missing list is treated as an empty page so the size checks below never
                // dereference null.
                if(Response_Info.ResList == null)
                	Response_Info.ResList = new ArrayList<_Res>();
                
                // The empty message appears only when this page is empty, the server reported
                // Result "1", and nothing has been loaded before. An empty page with any other
                // Result falls through and still posts its action code.
                if((Response_Info == null || Response_Info.ResList == null || Response_Info.ResList.size() == 0) && (Response_Info.Result != null && Response_Info.Result.equals("1"))
						&& (resList == null || resList.size() == 0)){
					
					TextView  noneResMsgView = ((TextView)activity.findViewById(R.id.noneResMsgView));
					noneResMsgView.setVisibility(View.VISIBLE);
					
					((ImageView)activity.findViewById(R.id.NowShowDeleteBtn)).setVisibility(View.GONE);
					
				}else{
					// With a page size of 10, a reply of 10 items moves to page 1 for the next
					// load, while 7 items is treated as the last page.
					if(Response_Info.ResList.size() == pageSize){
						/**可能还有更多数据*/
						pageIndex++;
					}else{
						/**以获取所有数据*/
						if(Response_Info.Result != null && Response_Info.Result.equals("1")){
							// Removing the footer and swapping in a do-nothing listener stops
							// further scrolling from requesting more pages.
							mListView.removeLoadMoreView();
							mListView.setOnLoadMoreListener(new OnLoadMoreListener() {
								public void onLoadMore() {
								}
							});
						}
					}
					 
					resList.addAll(Response_Info.ResList);
					 
					// The message is posted even for an empty page, so the first load still builds
					// an empty adapter and hides the loading view.
					Message msg = mUIHandler.obtainMessage(actionType);
					msg.obj = Response_Info.ResList;
					msg.sendToTarget(); 
				}
			}
		});
	 
	}
	
	/**
	 * Opens the favorites list; no extras are needed, since the request builds its own parameters
	 * from the Activity.
	 */
	public static void invoke(Activity activity){
		Intent intent = new Intent(activity, FavResListActivity.class);
		activity.startActivity(intent);
	}
	
}
