/*
 * Plays one video resource in a portrait screen that switches to full screen in landscape, with
 * favourite, share, reply and like controls around the player. onCreate reads the _Res passed in
 * the intent and hosts a VideoPlayerFragment in the FrameLayout. It then asks the server for the
 * favourite state and loads the first page of replies; if no _Res arrives, the activity finishes
 * at once. The favourite response is kept in responseInfo, which later reply and like handlers
 * read and update locally. fullScreenVideo swaps the surrounding views on orientation changes, and
 * finish reports the playback position before closing.
 */
package com.eltato.liveplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nortedor.app110.BaseActionFragmentActivity;
import com.nortedor.app110.SplashActivity;
import com.nortedor.app110.activity.ReplyListActivity;
import com.nortedor.app110.adapter.ReplyListAdapter;
import com.nortedor.app110.common.CommonUtils;
import com.nortedor.app110.common.ToastUtils;
import com.nortedor.app110.request.model.Request_FavRes;
import com.nortedor.app110.request.model.Request_GetReplyRecord;
import com.nortedor.app110.response.model.Response_FavRes;
import com.nortedor.app110.response.model.Response_GetReplyRecord;
import com.nortedor.app110.response.model._Res;
import com.nortedor.app110.system.LocalConfigFile;
import com.nortedor.app110.system.SysConstant;
import com.nortedor.app110.view.InputReplyView;
import com.nortedor.app110.view.VideoPlayerFragment;
import com.nortedor.app110.view.listview.ReplyLoadMoreListView;
import com.nortedor.app110.wxapi.OneKeyShareCallbackListener;
import com.nortedor.app110.system.BundleFlag;
import com.brinetec.lib.ShareView;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.R;
import io.vov.vitamio.widget.VideoView;

import java.io.Serializable;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class PlayerPortraitActivity extends BaseActionFragmentActivity
{

	
	private Activity activity;
	private InputReplyView inputReplyView;
	
	/**
	 * The resource being played; set once in onCreate from the intent and read by every request
	 * and click handler afterwards.
	 */
	private _Res resInfo;
	/**
	 * Height of the fragment's view, captured on the first configuration change while it is still
	 * zero and never reset after that.
	 */
	private int videoDefaultHeight;
	private String cid;

	private ImageView FavBtn;
	private ReplyLoadMoreListView mListView;
	private VideoPlayerFragment videoPlayerFragment;
	private FrameLayout frameLayout;
	
	/**
	 * These three values are sent as the Tp field of the favourite request: check the state, add
	 * it, or delete it.
	 */
	private final String FavAction_Check="0";
	private final String favAction_Add="1";
	private final String FavAction_Delete="2";
	
	/**
	 * Last favourite response, or null until the first one arrives; it also supplies the reply and
	 * like counts shown in the bottom bar.
	 */
	private Response_FavRes responseInfo;
	/**
	 * Mirrors the star drawable shown on FavBtn, so a click knows whether to send add or delete.
	 */
	private boolean curFavState;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before setContentView, so this call stays ahead of the
		// layout inflation.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_portrait_activity);
		activity=this;
		
		Serializable resInfoSerializable = getIntent().getSerializableExtra(BundleFlag.Res_Info);            
        if (resInfoSerializable != null)
        {
        	resInfo = (_Res)resInfoSerializable;
        	((TextView)findViewById(R.id.tvTitle)).setText(resInfo.Cname);
        	((TextView)findViewById(R.id.VideoNameView)).setText(resInfo.Title);
        	
			frameLayout = (FrameLayout) findViewById(R.id.FrameLayout);

			final DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
        	RelativeLayout.LayoutParams lp= (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
        	// Windowed mode keeps the video below the title bar.
        	lp.addRule(RelativeLayout.BELOW, R.id.TopLayout);
			frameLayout.setLayoutParams(lp);
			
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			
			videoPlayerFragment = new VideoPlayerFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable(BundleFlag.Res_Info, resInfo);
			// The fragment gets the stream address from the resource's M3U8 field under the key
			// "LiveURL", and the seek bar is enabled.
			bundle.putString("LiveURL", resInfo.M3U8);
			bundle.putString("VideoTitle", resInfo.Title);
			bundle.putBoolean("ShowSeekBar", true);
			videoPlayerFragment.setArguments(bundle);
			fragmentTransaction.add(R.id.FrameLayout, videoPlayerFragment);
			fragmentTransaction.commit();			
			
			// 如果当前屏幕是横屏，则全屏显示
			if (metrics.widthPixels > metrics.heightPixels)
			{
				fullScreenVideo(true);
			}	
			// FavBtn is assigned here, before setShareBtn runs, because setShareBtn realigns it
			// when the share button is hidden.
			FavBtn=(ImageView)findViewById(R.id.FavBtn);
			if(resInfo==null
					||resInfo.Guid==null
					||resInfo.Guid.length()==0)
			{
				FavBtn.setVisibility(View.GONE);
			}
			else
			{
				// The check action only reads the state; the reply fills in the star and the reply
				// and like counts.
				FavRequestAction(FavAction_Check);
			}
			
			// Each of these wires listeners to views and reads resInfo and FavBtn, so they run
			// only after both are set.
			setBottomActionBar();
			setBackBtn();
			setShareBtn();
			setFavBtn();
			loadData();
        }
        else
        {
        	finish();
        }
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Page tracking uses the simple class name, so the start and end events in onResume and
		// onPause pair up under the same page.
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}
	
	@Override
	 public void onConfigurationChanged (Configuration newConfig) 
	{
		// Only the first call records the height; later calls keep that value even though the view
		// size changes with each rotation.
		if(videoDefaultHeight==0)
		{
			videoDefaultHeight=videoPlayerFragment.getView().getHeight();
		}	
		RelativeLayout blackLayout = (RelativeLayout)activity.findViewById(R.id.VideoBlackBg_ScreenChange);
		// The black background consumes every touch, so taps during the switch do not reach the
		// views beneath it.
		blackLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return true;
			}
		});
		
		try	
		{
			// The orientation is read from the current resources rather than newConfig; any
			// exception while resizing is printed and the change still reaches super.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
			{
				fullScreenVideo(true);
			}
			else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
			{
				fullScreenVideo(false);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}		
		super.onConfigurationChanged(newConfig);
	 }
	
	@Override
	public void finish()
	{	
		// 上传播放进度
		if(videoPlayerFragment!=null && videoPlayerFragment.mVideoView!=null)
		{
			// Position and duration are sent in whole seconds; for example, a position of 95400 ms
			// is sent as "95".
			VideoView mVideoView=videoPlayerFragment.mVideoView;
			
			mVideoView.stopRecordPlayedDuration();
			Log.w(LivePlayActivity.class.toString(), "DurationTime = "+mVideoView.DurationTime_seconds+"    Progress = "+(int)(mVideoView.getCurrentPosition()/1000));
			
			CommonUtils.sendPlaybackProgress(activity, resInfo, String.valueOf(mVideoView.DurationTime_seconds),(int)(mVideoView.getCurrentPosition()/1000)+"");
		}	
		// 判断是否返回到首页
		if(getIntent()!=null
				&&getIntent().getBooleanExtra("Back_To_HomePage", false))
		{
			try
			{
				// When the launching intent set Back_To_HomePage, SplashActivity is started before
				// super.finish closes this screen; any failure to start it is ignored.
				Intent intent = new Intent(activity, SplashActivity.class);
				activity.startActivity(intent);
			}
			catch (Exception e)
			{
				
			}
		}
		
		super.finish();
	}
	
	/** 设置全屏还是窗口模式 **/	
	private void fullScreenVideo(boolean full)
	{
		// Full screen hides the title bar, the content below the video, the shadow and the action
		// bar, and shows the black background; windowed mode reverses each of these.
		if (full)
		{
			findViewById(R.id.TopLayout).setVisibility(View.GONE);
			findViewById(R.id.BlowFrameLayout).setVisibility(View.GONE);
			findViewById(R.id.TopShadow).setVisibility(View.GONE);
			findViewById(R.id.BottomActionBarLayout).setVisibility(View.GONE);
			findViewById(R.id.VideoBlackBg_ScreenChange).setVisibility(View.VISIBLE);
			
			// Full screen drops the BELOW rule set in onCreate, and the fragment's resize call then
			// decides the actual size.
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			frameLayout.setLayoutParams(p);
			
			videoPlayerFragment.resizeFullScreenLayout();
		}
		else
		{
			findViewById(R.id.TopLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.BlowFrameLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.TopShadow).setVisibility(View.VISIBLE);
			findViewById(R.id.BottomActionBarLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.VideoBlackBg_ScreenChange).setVisibility(View.GONE);
			
			// Fresh layout params are built with the BELOW rule re-added, because the full-screen
			// branch replaced the params without it.
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			p.addRule(RelativeLayout.BELOW, R.id.TopLayout);
			frameLayout.setLayoutParams(p);
			
			videoPlayerFragment.resizeProtraitScreenLayout();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		// The back key first closes an open reply input. That press is consumed, so onKeyDown
		// does not also leave the screen.
		if ((event.getKeyCode()==KeyEvent.KEYCODE_BACK) 
				&& inputReplyView!=null 
				&& inputReplyView.viewIsShowing())
		{
			inputReplyView.removeInputLayout();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean  onKeyDown (int keyCode, KeyEvent event)
	{
		// Back pauses and stops playback before finish uploads progress. The method returns false
		// for every key, including back.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			videoPlayerFragment.pause();
			videoPlayerFragment.stop();
			finish();			
		}
		return false;
	}
	
	/** 设置返回按钮 **/	
	private void setBackBtn()
	{
		// Unlike the hardware back key, this button only pauses the player before finishing,
		// without calling stop.
		ImageView backBtn = (ImageView)activity.findViewById(R.id.ivLeftImage);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				videoPlayerFragment.pause();
				finish();
			}
		});
	}
	
	/** 设置分享按钮 **/	
	private void setShareBtn()
	{
		ImageView shareBtn = (ImageView)activity.findViewById(R.id.ShareBtn);
		// Sharing needs both Cid and Guid; without them the button is hidden and FavBtn moves to
		// the right edge to take its place.
		if(resInfo==null
				||resInfo.Cid==null
				||resInfo.Cid.length()==0
				||resInfo.Guid==null
				||resInfo.Guid.length()==0
				)
		{
			shareBtn.setVisibility(View.GONE);
			if(FavBtn!=null)
			{
				RelativeLayout.LayoutParams lp= (RelativeLayout.LayoutParams) FavBtn.getLayoutParams();
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				FavBtn.setLayoutParams(lp);
			}
		}
		else
		{
			shareBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The share callback is built from the resource's Cid and Guid, and the share
					// link carries the Guid as its query value.
					OneKeyShareCallbackListener callbackListener=new OneKeyShareCallbackListener(activity,resInfo.Cid,resInfo.Guid,"");
					ShareView shareView=new ShareView(activity);
					LocalConfigFile configFile=new LocalConfigFile(activity);
					shareView.show("示例视频台",resInfo.Title,configFile.config.appLogoUrlString,"http://video.example/ShareVideo.aspx?guid="+resInfo.Guid,callbackListener,"","");			
				}
			});
		}
	}
	/** 设置收藏按钮 **/
	private void setFavBtn()
	{
		FavBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The star and curFavState flip at once, before the server replies; the reply's
				// IsFav value then sets them again.
				if(curFavState)
				{
					FavRequestAction(FavAction_Delete);
					FavBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.jiaruxuze));
					curFavState=false;
				}
				else
				{
					FavRequestAction(favAction_Add);
					FavBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.huangsexingxing));
					curFavState=true;
				}				
			}
		});
	}
	
	/** 网络操作:查询、添加或删除收藏  **/
	private void FavRequestAction(String actionType)
	{
		// Guid and Cid are read from resInfo without a null check, so callers reach this method
		// only after resInfo is set.
		Request_FavRes request = new Request_FavRes(activity);
		request.Guid=resInfo.Guid;
        request.Cid=resInfo.Cid;
        request.Tp=actionType;
        
        Gson toJson = new Gson();
        // The request object is serialized to JSON and posted as a single form field named "req".
        String requestStr = toJson.toJson(request);
        
        AjaxParams params = new AjaxParams();
        params.put("req", requestStr);
        
        FinalHttp fh = new FinalHttp();
        fh.post(SysConstant.Url_FavRes, params, new AjaxCallBack<String>() 
        {
            public void onSuccess(String t) 
            {
            	Gson gson = new Gson();
	          	responseInfo=gson.fromJson(t, Response_FavRes.class);
	          	// A reply with a non-empty IsFav updates the star, the reply count and the like
	          	// count; any other reply shows the network error toast.
	          	if(responseInfo!=null&&responseInfo.IsFav!=null&&responseInfo.IsFav.length()!=0)
	          	{
		          	if(responseInfo.IsFav.equals("1"))
		          	{
		          		FavBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.huangsexingxing));
		          		curFavState=true;
		          	}
		          	else
		          	{
		          		FavBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.jiaruxuze));
		          		curFavState=false;
		          	}
		          	Button replyNumButton = (Button)activity.findViewById(R.id.ReplyNumView);
		          	replyNumButton.setText(responseInfo.ReplyTimes+"跟帖");
		          	Button upBtn = (Button)activity.findViewById(R.id.UpBtn);
		          	try
		          	{
		          		// If AgreeTimes is not an integer, the parse throws and the like button
		          		// keeps its previous text.
		          		int upNum=Integer.parseInt(responseInfo.AgreeTimes);
		          		upBtn.setText(upNum+"赞");
		          	}
		          	catch(Exception e)
		          	{
		          		
		          	}
	          	}
	          	else
	          	{
	          		
	          		ToastUtils toastUtils=new ToastUtils(activity);
	                toastUtils.show(getString(R.string.net_error),Toast.LENGTH_LONG);
	          	}
            }            
        });   
	}
	
	/** 设置底部跟帖、点赞栏目 **/
	private void setBottomActionBar()
	{		
		final RelativeLayout layout = (RelativeLayout)activity.findViewById(R.id.BottomActionBarLayout);
		// The bottom bar is hidden when Guid or Cid is empty, but the listeners below are still
		// attached to its buttons.
		if(resInfo==null
				||resInfo.Guid==null
				||resInfo.Guid.length()==0
				||resInfo.Cid==null
				||resInfo.Cid.length()==0)
		{
			layout.setVisibility(View.GONE);
		}
		 
		RelativeLayout inputBtn = (RelativeLayout)activity.findViewById(R.id.InputLayout);
		inputBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				videoPlayerFragment.pause();
				
				RelativeLayout parentLayout = (RelativeLayout)activity.findViewById(R.id.RelativeLayout01);
				// A new InputReplyView is created on every tap and kept in the field, so
				// dispatchKeyEvent can close the latest one with the back key.
				inputReplyView = new InputReplyView(activity);
				inputReplyView.show(parentLayout,resInfo.Guid,resInfo.Title,"");
				inputReplyView.setOnSendSucessedListener(new InputReplyView.SendSucessedListener()
				{
					@Override
					public void onSucess() {
						loadData();
						try
						{
							// After a reply is sent, the count is raised locally; for example,
							// "12" becomes "13". If responseInfo is still null or the value is not
							// a number, the exception is caught and the text stays as it is.
							int replyNum=Integer.parseInt(responseInfo.ReplyTimes);
							responseInfo.ReplyTimes=(replyNum+1)+"";
							Button replyNumButton = (Button)activity.findViewById(R.id.ReplyNumView);
							replyNumButton.setText(responseInfo.ReplyTimes+"跟帖");
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
				
			}
		});
		
		Button replyNumButton = (Button)activity.findViewById(R.id.ReplyNumView);
		replyNumButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				// Before any favourite response has arrived, the reply list opens with a count of
				// "0".
				String replyNum="0";
				if(responseInfo!=null)
				{
					replyNum=responseInfo.ReplyTimes;
				}
				ReplyListActivity.invoke(activity, resInfo,replyNum);			
			}
		});
		final Button upButton = (Button)activity.findViewById(R.id.UpBtn);
		// The listener reacts to the first touch event of any kind and returns true to consume it.
		upButton.setOnTouchListener(new View.OnTouchListener() {						
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// +1 动画
				TextView textView = new TextView(activity);
				textView.setText("+1");
				textView.setTextColor(activity.getResources().getColor(R.color.red));
				RelativeLayout parentLayout = (RelativeLayout)activity.findViewById(R.id.RelativeLayout01);
				parentLayout.addView(textView);
				textView.startAnimation(CommonUtils.ActionBarAnimationSet(textView,event.getRawX(),event.getRawY()));  
				
				// 只允许点赞一次，之后不再响应触摸
				CommonUtils.AddReply(activity, "1", resInfo.Guid, "",resInfo.Title);				
				// The replacement listener returns false, so later touches are not consumed here
				// and nothing is sent again.
				upButton.setOnTouchListener(new View.OnTouchListener() {						
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						return false;
					}	
				});
				upButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_ding_2));				
				try {
					// The shown count is AgreeTimes plus one, for example "7" becomes "8";
					// responseInfo itself is not changed, so a later favourite response overwrites
					// this text.
					int upNum=Integer.parseInt(responseInfo.AgreeTimes)+1;
					upButton.setText(upNum+"赞");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
	}
	
	/** 加载跟帖列表 **/
	private void loadData()
	{
		  Request_GetReplyRecord request = new Request_GetReplyRecord(activity);
		  request.Guid = resInfo.Guid;
		  // Only the first page of five replies is requested; the load-more footer is removed
		  // below, so the list never asks for more.
		  request.PIndex="0";
		  request.PSize="5";		  
		  // The empty-list message is hidden before each request and shown again only when a reply
		  // arrives with no entries.
		  activity.findViewById(R.id.NoReplyMsgView).setVisibility(View.GONE);
		  
		  Gson toJson = new Gson();
		  String requestStr = toJson.toJson(request);
		  
		  AjaxParams params = new AjaxParams();
		  params.put("req", requestStr);
		  
		  FinalHttp fh = new FinalHttp();
		  fh.post(SysConstant.Url_GetReplyRecord, params, new AjaxCallBack<String>() 
		  {
	            public void onFailure(Throwable t, int errorNo, String strMsg) 
	            {
	                ToastUtils toastUtils=new ToastUtils(activity);
	                toastUtils.show(getString(R.string.net_error),Toast.LENGTH_LONG);
	            }
	            
	            public void onSuccess(String t) 
	            {
	              Gson gson = new Gson();
	              Response_GetReplyRecord Response_Info=gson.fromJson(t, Response_GetReplyRecord.class);
	              
	              // The list is shown when either the normal or the hot list has entries, but the
	              // adapter is given only ReplyList.
	              if((Response_Info != null && Response_Info.ReplyList != null && Response_Info.ReplyList.size() != 0) 
	            		  ||
	            		(Response_Info != null && Response_Info.HotReplyList != null && Response_Info.HotReplyList.size() != 0))
	              {
	            	  mListView = (ReplyLoadMoreListView)activity.findViewById(R.id.ResListView);
	            	  mListView.setDividerHeight(0);
	            	  mListView.removeLoadMoreView();
	            	  mListView.setOnLoadMoreListener(new ReplyLoadMoreListView.OnLoadMoreListener() {	            		  
						@Override
						public void onLoadMore() {
							
						}
					  });
	            	  mListView.setVisibility(View.VISIBLE);
		              
				      RelativeLayout parentLayout = (RelativeLayout)activity.findViewById(R.id.RelativeLayout01);	
					  ReplyListAdapter mAdapter = new ReplyListAdapter(activity,Response_Info.ReplyList,parentLayout,resInfo);	
					  mAdapter.setCallRefreshListListener(new ReplyListAdapter.CallRefreshListListener() {					
						@Override
						public void refreshList() {
							
							// A refresh from the adapter reloads the list and raises the local
							// reply count by one, in the same way as a sent reply.
							loadData();
							try
							{
								int replyNum=Integer.parseInt(responseInfo.ReplyTimes);
								responseInfo.ReplyTimes=(replyNum+1)+"";
								Button replyNumButton = (Button)activity.findViewById(R.id.ReplyNumView);
								replyNumButton.setText(responseInfo.ReplyTimes+"跟帖");
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					  });
					  mListView.setAdapter(mAdapter);
					  mListView.onLoadMoreComplete();
					  // The list is resized to fit all its rows, because it sits inside the
					  // BlowFrameLayout ScrollView.
					  CommonUtils.setListViewHeightThenReturn(mListView);
	              }
	              else
	              {
	            	  activity.findViewById(R.id.NoReplyMsgView).setVisibility(View.VISIBLE);
	              }
	           }
	    });  
	}
	
	/**静态启动方法**/
	public static void invoke(Activity activity, _Res resInfo)
	{
		// The resource goes under the same BundleFlag.Res_Info key that onCreate reads. No
		// Back_To_HomePage extra is set, so finish does not start SplashActivity for screens
		// opened this way.
		Intent intent = new Intent(activity, PlayerPortraitActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable(BundleFlag.Res_Info, resInfo);
		intent.putExtras(mBundle);
		activity.startActivity(intent);
	}
}
