/*
 * Full-screen landscape activity that plays a stream through Vitamio's VideoView and, when it is
 * launched with a resource record that carries a Guid, keeps a favourite button in step with a
 * server. Launchers pass URLs, title and flags as intent extras through one of the invoke helpers,
 * and onCreate reads them back and wires up the player. The player's info and buffering callbacks
 * share isStart, downloadSpeed and the controller's userPaused flag. They use these to pause
 * playback and show the loading overlay while data is short, and to resume once enough arrives. On
 * finish the watched position is reported before the activity closes, and the splash screen is
 * reopened if the launcher asked for it.
 */
package com.eltato.liveplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nortedor.app110.SplashActivity;
import com.nortedor.app110.common.CommonUtils;
import com.nortedor.app110.common.ToastUtils;
import com.nortedor.app110.request.model.Request_FavRes;
import com.nortedor.app110.response.model.Response_FavRes;
import com.nortedor.app110.response.model._Res;
import com.nortedor.app110.system.SysConstant;
import com.nortedor.app110.system.BundleFlag;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.R;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.Serializable;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 简单的播放器 
 */  
public class LivePlayActivity extends Activity implements MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener  
{
    private VideoView mVideoView;  
    
    /**
     * Set only when onInfo itself paused playback for buffering, so the buffering-end case
     * restarts only a pause it caused and never one the user made.
     */
    private boolean isStart;  
    private TextView loadRateView, downloadRateView;  
    private LinearLayout loadingViewLayout; 
    private ProgressBar pb; 
    /**
     * Last rate from MEDIA_INFO_DOWNLOAD_RATE_CHANGED, in kb/s per the label it feeds; it stays 0
     * until the first such event, and onBufferingUpdate compares it against 30.
     */
    private int downloadSpeed;
    private Activity activity;  
    /**
     * Kept so the callbacks can read its userPaused flag to tell a user pause from a buffering
     * stall.
     */
    private MediaController curMediaController;  
    
    // 关注
    private boolean curFavState;
    /**
     * Values sent as Tp in the favourite request: check state, add, delete.
     */
    private final String FavAction_Check = "0";
    private final String favAction_Add = "1";
    private final String FavAction_Delete = "2";
    
    
    private String path = "";
    private String hdPath = "";
    private String udPath = "";
    private String logoIconUrl = "";
    private String VideoTitle = "";
    
 
    /**
     * Set only by the second invoke overload; when it is null the favourite button is never wired
     * and FavRequestAction is never called, since that method reads Guid and Cid from this record.
     */
    private _Res resInfo;
    
    /**
     * Time in ms of the last Back press that showed the exit toast; starting at 0 means the first
     * press always shows it.
     */
    private long exitTime = 0;

    
    /**
     * Extra keys here must match those read in onCreate; no Res_Info extra is put, so favourites
     * stay off for streams started this way.
     */
    public static void invoke(Activity activity, String LiveURL, String LiveURL_HD, String LiveURL_UD,
    		String VideoTitle, Boolean ShowSeekBar, String LogoIconUrl) {
    	Intent intent = new Intent(activity, LivePlayActivity.class);
    	intent.putExtra("LiveURL", LiveURL);
    	intent.putExtra("LiveURL_HD", LiveURL_HD);
    	intent.putExtra("LiveURL_UD", LiveURL_UD);
    	intent.putExtra("VideoTitle", VideoTitle);
    	intent.putExtra("ShowSeekBar", ShowSeekBar);
    	intent.putExtra("LogoIconUrl", LogoIconUrl);
        activity.startActivity(intent);
    }
    /**
     * Passes only the M3U8 URL, so the HD and UD paths read in onCreate come back null, and the
     * seek bar is always enabled.
     */
    public static void invoke(Activity activity, _Res resInfo) {
        Intent intent = new Intent(activity, LivePlayActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable(BundleFlag.Res_Info, resInfo);
        intent.putExtras(mBundle);
        intent.putExtra("LiveURL", resInfo.M3U8);
        intent.putExtra("VideoTitle", resInfo.Title);
        intent.putExtra("ShowSeekBar", true);
        activity.startActivity(intent);
    }
    
    /**
     * Default used when the ShowSeekBar extra is missing.
     */
    private boolean showSeekBar = true;
    
    @Override  
    public void onCreate(Bundle icicle)  
    {  
    	// Window feature and flags are set before super.onCreate and setContentView, because
    	// requestWindowFeature must come before any content is added.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(  WindowManager.LayoutParams.FLAG_FULLSCREEN ,
    	                       WindowManager.LayoutParams.FLAG_FULLSCREEN);  
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ;
        super.onCreate(icicle);
          
        // If the native libraries are not ready, the method returns before setContentView and
        // every view field stays null.
        if (!LibsChecker.checkVitamioLibs(this))  
            return;
          
        setContentView(R.layout.videoplayer);  
        ShareSDK.initSDK(this);
 
        mVideoView = (VideoView) findViewById(R.id.buffer);  
        pb = (ProgressBar) findViewById(R.id.probar);  
          
        downloadRateView = (TextView) findViewById(R.id.download_rate);  
        loadRateView = (TextView) findViewById(R.id.load_rate);  
        loadingViewLayout = (LinearLayout) findViewById(R.id.LoadingViewLayout); 
        activity = this;  
          
        path = getIntent().getStringExtra("LiveURL");  
        hdPath = getIntent().getStringExtra("LiveURL_HD");
        udPath = getIntent().getStringExtra("LiveURL_UD");
        VideoTitle = getIntent().getStringExtra("VideoTitle");
        showSeekBar = getIntent().getBooleanExtra("ShowSeekBar", true);
        logoIconUrl = getIntent().getStringExtra("LogoIconUrl");
        // Present only when the record-based invoke was used.
        Serializable resInfoSerializable = getIntent().getSerializableExtra(BundleFlag.Res_Info);
        if (resInfoSerializable != null) {
        	resInfo = (_Res) resInfoSerializable;
        }
        
        // The channel logo is shown only for a non-empty URL; otherwise the view keeps its layout
        // visibility.
        if (logoIconUrl != null && logoIconUrl.length() > 0) {
	        ImageView logoView = (ImageView) findViewById(R.id.ivTvLogo);
	        logoView.setVisibility(View.VISIBLE);
	        FinalBitmap fb = FinalBitmap.create(this);
	        fb.display(logoView, logoIconUrl);        
        }
          
        mVideoView.setVideoURI(Uri.parse(path));  
        curMediaController = new MediaController(this);  
        mVideoView.setMediaController(curMediaController);  
        mVideoView.requestFocus();  
        
        mVideoView.setOnInfoListener(this);  
        mVideoView.setOnBufferingUpdateListener(this);  
        mVideoView.setBufferSize(1024);
        mVideoView.setVideoTitle(VideoTitle);
        mVideoView.setKeepScreenOn(true);
        // Hands all three quality URLs to the player so it can switch between them; HD and UD may
        // be null.
        mVideoView.setVideo_HD_UD_url(path, hdPath, udPath);
        if (!showSeekBar) {
        	mVideoView.setSeekBarDisable();
        }
        // The favourite request identifies the resource by its Guid, so without one both the check
        // and the button are skipped.
        if (resInfo != null && resInfo.Guid != null && resInfo.Guid.length() > 0) {
	        mVideoView.setVideoThumb(resInfo.Thumb);
	        mVideoView.setVideoGuidAndCid(resInfo.Cid, resInfo.Guid);
	        // Asks the server for the current state; the reply sets curFavState and the button, so
	        // curFavState is false until it arrives.
	        FavRequestAction(FavAction_Check);
	        mVideoView.setFavBtnListener(new VideoView.FavBtnClickListener() {
				
				@Override
				public void onClickListener() {
					// The local flag flips at once, before the server answers; the add or delete
					// reply then overwrites it with the server's IsFav.
					if (curFavState) {
						FavRequestAction(FavAction_Delete);
						curFavState = false;
					} else {
						FavRequestAction(favAction_Add);
						curFavState = true;
					}	
		
				}
			});		        
        }
        
    }
   
    @Override
    protected void onPause() {
      super.onPause();
      // Page tracking uses the simple class name, matching the start call in onResume.
      MobclickAgent.onPageEnd(this.getClass().getSimpleName());  
      MobclickAgent.onPause(this);  
    }
    @Override
    protected void onResume() {
      super.onResume();
      MobclickAgent.onPageStart(this.getClass().getSimpleName());  
      MobclickAgent.onResume(this);  
    } 
    
    @Override
    public void finish() {
    	
    	if(mVideoView != null)
    	{
        	// Reports the total duration and the current position in whole seconds, for example
        	// 125400 ms becomes 125; resInfo is null here when the player was launched by URL.
        	mVideoView.stopRecordPlayedDuration();	 
        	Log.w(LivePlayActivity.class.toString(), "DurationTime = " + mVideoView.DurationTime_seconds + "    Progress = " + (int)(mVideoView.getCurrentPosition() / 1000) );
        	CommonUtils.sendPlaybackProgress(activity, resInfo, String.valueOf(mVideoView.DurationTime_seconds), ""+(int)(mVideoView.getCurrentPosition() / 1000));   		
    	}

    	// When the launcher set Back_To_HomePage, the splash activity is started before this one
    	// closes; any exception from that start is ignored, so finishing still goes ahead.
    	if (getIntent() != null) {
    		if (getIntent().getBooleanExtra("Back_To_HomePage", false)) {
		    	try {
					Intent intent = new Intent(activity, SplashActivity.class);
					activity.startActivity(intent);
		
		    	} catch (Exception e) {
		
		    	}
    		}    		
    	}
    	super.finish();
    }
    

  
    /**
     * Pauses on buffering start only if playing, resumes on buffering end only after that pause,
     * and records the download rate. After the switch, the loading overlay is hidden when playing
     * or when paused by the user, and shown otherwise. Returning true marks every info event as
     * handled.
     */
    @Override  
    public boolean onInfo(MediaPlayer mp, int what, int extra)  
    {  
        switch (what)  
        {  
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:  
                if (mVideoView.isPlaying())  
                {  
                    mVideoView.pause();  
                    isStart = true;  
                    pb.setVisibility(View.VISIBLE);  
                    downloadRateView.setVisibility(View.VISIBLE);  
                    loadRateView.setVisibility(View.VISIBLE);  
                    loadingViewLayout.setVisibility(View.VISIBLE);  
                      
                }  
                break;  
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:  
                if (isStart)  
                {  
                    isStart = false;  
                    mVideoView.start();  
                    pb.setVisibility(View.GONE);  
                    downloadRateView.setVisibility(View.GONE);  
                    loadRateView.setVisibility(View.GONE);  
                    loadingViewLayout.setVisibility(View.GONE);  
                }  
                break;  
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:  
                // extra carries the rate, which is shown in the overlay and kept for
                // onBufferingUpdate.
                downloadRateView.setText(" ( " + extra + "kb/s ) ");  
                downloadSpeed = extra;   
                break;  
        }  
        if (mVideoView.isPlaying())  
        {  
            loadingViewLayout.setVisibility(View.GONE);  
        }  
        else if (!mVideoView.isPlaying() && curMediaController.userPaused)  
        {  
            loadingViewLayout.setVisibility(View.GONE);  
        }  
        else  
        {  
            loadingViewLayout.setVisibility(View.VISIBLE);             
        }  
          
        return true;  
    }  
  
    /**
     * Acts only while playing or not paused by the user, so buffering never restarts a user pause.
     * With both speed and percent above 30 it starts playback, for example 40 kb/s at 35%. With
     * both below 30 it pauses, for example 10 kb/s at 20%. Mixed values, or exactly 30, leave the
     * state unchanged.
     */
    @Override  
    public void onBufferingUpdate(MediaPlayer mp, int percent)  
    {  
        if (mVideoView.isPlaying() || !curMediaController.userPaused)  
        {          
        	 loadRateView.setText("缓冲" + percent + "%  ");
            if (downloadSpeed > 30 && percent > 30)
            {  
                mVideoView.start();  
                loadingViewLayout.setVisibility(View.GONE);  
                mVideoView.requestFocus();  
            } 
            else if (downloadSpeed < 30 && percent < 30)
            {  
                mVideoView.pause();  
                loadingViewLayout.setVisibility(View.VISIBLE); 
            }
              
        }
    }  
       
    @Override  
    public void onConfigurationChanged(Configuration newConfig)  
    {  
        // Passing 0, 0 re-applies the video layout after rotation; the null guard covers the case
        // where onCreate returned early.
        if(mVideoView != null)  
            mVideoView.setVideoLayout(0, 0);  
        super.onConfigurationChanged(newConfig);  
    } 

    /**
     * Only Back is handled here; other keys return false and are not passed to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        boolean handled = false;  
        switch (keyCode) {  
            case KeyEvent.KEYCODE_BACK:  
            	// Two presses within 2000 ms close the player. For example, a first press at t=0
            	// shows the toast, a second at t=1500 finishes, and one at t=2500 would show the
            	// toast again.
            	if ((System.currentTimeMillis() - exitTime) > 2000){  
                    Toast.makeText(activity, "再按一次退出播放器", Toast.LENGTH_SHORT).show();                                
                    exitTime = System.currentTimeMillis();   
            	} else {
                    finish();
                    handled = true;    
            	} 
                break;
            default:  
                break;  
            }  
        return handled;  
    }
    
    /**
     * Needs resInfo to be non-null. Builds a request from the resource's Guid and Cid plus the
     * action type, sends it as JSON in the req form field, and applies the reply asynchronously;
     * the same reply handling serves check, add and delete.
     */
    private void FavRequestAction(String actionType)
    {
    	Request_FavRes request = new Request_FavRes(activity);
    	request.Guid = resInfo.Guid;
    	request.Cid = resInfo.Cid;
    	request.Tp = actionType;  	
    	
		Gson toJson = new Gson();
		String requestStr = toJson.toJson(request);

		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);

		FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_FavRes, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				Gson gson = new Gson();
				Response_FavRes favInfo = null;
				try {
					// A body that is not valid JSON leaves favInfo null, which falls through to
					// the network-error toast.
					favInfo = gson.fromJson(t, Response_FavRes.class);
				} catch (JsonSyntaxException e) {
				}
				
				// A reply that lacks IsFav, or has it empty, also shows the network-error toast
				// and leaves the state untouched.
				if (favInfo != null && favInfo.IsFav != null && favInfo.IsFav.length() != 0
						) {
					
					// Only IsFav "1" counts as favourited; any other non-empty value clears both
					// the flag and the button.
					if (favInfo.IsFav.equals("1")) {
						curFavState = true;
						mVideoView.setFavBtnState(true);
					} else {
						curFavState = false;
						mVideoView.setFavBtnState(false);
					}

				} else {
					ToastUtils toastUtils = new ToastUtils(activity);
					toastUtils.show(getString(R.string.net_error), Toast.LENGTH_LONG);
				}
			}

		
		});	
    }
}
