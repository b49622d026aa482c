/*
 * Plays a video stream in a fragment, with a loading overlay that shows buffer percent and
 * download rate. After the host activity exists, init reads the URL, title, seek-bar choice and
 * optional resource record from the arguments and configures the VideoView and its controller.
 * Playback callbacks come back to this fragment. onInfo pauses or resumes around buffering and
 * stores the download rate, and onBufferingUpdate uses that rate with the buffer percent to start
 * or pause. The controller's userPaused flag, set by pause(), stops these callbacks from
 * restarting a video the user stopped.
 */
package com.nortedor.app110.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.nortedor.app110.R;
import com.nortedor.app110.response.model._Res;
import com.nortedor.app110.system.BundleFlag;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.widget.MediaController_Simple;
import io.vov.vitamio.widget.MediaController_Simple.onVideoLayoutBtnListener;
import io.vov.vitamio.widget.VideoView;

import java.io.Serializable;

public class VideoPlayerFragment extends Fragment implements OnInfoListener, OnBufferingUpdateListener {

	/**
	 * Public so the host can reach the player. It is null if init returned early.
	 */
	public VideoView mVideoView;
	private TextView downloadRateView, loadRateView;
	private ProgressBar pb;
	private LinearLayout loadingViewLayout;

	/**
	 * Set when buffering interrupted playback, so the end of buffering knows to resume.
	 */
	private boolean isStart;
	/**
	 * Latest rate from MEDIA_INFO_DOWNLOAD_RATE_CHANGED; onBufferingUpdate compares it with 30.
	 */
	private int downloadSpeed;
	private Activity activity;

	private String path = "";
	private String hdPath = "";
	private String udPath = "";
	private String VideoTitle = "";

	private _Res resInfo;

	private RelativeLayout curVideoPlayerView;
	private boolean showSeekBar = true;
	private MediaController_Simple curMediaController;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		activity = getActivity();
		curVideoPlayerView = (RelativeLayout) inflater.inflate(R.layout.videoplayer_fragment, container, false);
		return curVideoPlayerView;
	}
	
	/**
	 * init runs here rather than in onCreateView because it needs the host activity and the
	 * inflated layout, which exist by this point.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.w("onConfigurationChanged", "VideoPlayerFragment");		
		super.onConfigurationChanged(newConfig);
	}

	private void init() {
		// If the native libraries are not ready, nothing below runs and every view field stays
		// null.
		if (!LibsChecker.checkVitamioLibs(activity))
			return;

		ShareSDK.initSDK(activity);
		
		mVideoView = (VideoView) curVideoPlayerView.findViewById(R.id.buffer);
		pb = (ProgressBar) curVideoPlayerView.findViewById(R.id.probar);

		downloadRateView = (TextView) curVideoPlayerView.findViewById(R.id.download_rate);
		loadRateView = (TextView) curVideoPlayerView.findViewById(R.id.load_rate);
		loadingViewLayout = (LinearLayout) curVideoPlayerView.findViewById(R.id.LoadingViewLayout);

		if (getArguments() != null) {
			path = getArguments().getString("LiveURL");
			VideoTitle = getArguments().getString("VideoTitle");
			showSeekBar = getArguments().getBoolean("ShowSeekBar", true);
			Serializable resSerializable = getArguments().getSerializable(
					BundleFlag.Res_Info);
			if (resSerializable != null) {
				resInfo = (_Res) resSerializable;
			}
		}
		mVideoView.setVideoURI(Uri.parse(path));
		curMediaController = new MediaController_Simple(activity);
		mVideoView.setMediaController(curMediaController);

		mVideoView.requestFocus();
		mVideoView.setOnInfoListener(this);
		mVideoView.setOnBufferingUpdateListener(this);
		mVideoView.setBufferSize(1024);
		mVideoView.setVideoTitle(VideoTitle);
		
		mVideoView.setKeepScreenOn(true);
		mVideoView.setVideoLayout(1, 1.33f);

		mVideoView.setVideo_HD_UD_url(path, hdPath, udPath);
		mVideoView.setBackgroundColor(getResources().getColor(
				R.color.none));
		
		if(!showSeekBar)
			mVideoView.setSeekBarDisable();
		
		// Thumbnail and ids are set only for a record with a non-empty Guid.
		if (resInfo != null && resInfo.Guid != null
				&& resInfo.Guid.length() > 0) {
			mVideoView.setVideoThumb(resInfo.Thumb);
			mVideoView.setVideoGuidAndCid(resInfo.Cid, resInfo.Guid);
		}
		
		setVideoLayoutBtn();
	}

	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// The switch handles buffering transitions and rate updates. Whatever the event, the
		// overlay is then shown again unless the video is playing or the user paused it.
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			// Only a video that was actually playing is paused and flagged, so a user pause is not
			// undone when buffering ends.
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				isStart = true;
				pb.setVisibility(View.VISIBLE);
				downloadRateView.setVisibility(View.VISIBLE);
				loadRateView.setVisibility(View.VISIBLE);
				loadingViewLayout.setVisibility(View.VISIBLE);
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			if (isStart) {
				mVideoView.start();
				pb.setVisibility(View.GONE);
				downloadRateView.setVisibility(View.GONE);
				loadRateView.setVisibility(View.GONE);
				loadingViewLayout.setVisibility(View.GONE);
			}
			break;
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
			downloadRateView.setText(" ( " + extra + "kb/s ) ");
			downloadSpeed = extra;
			break;
		}
		
		if(mVideoView.isPlaying()){
			loadingViewLayout.setVisibility(View.GONE);
		}else{
			if(!mVideoView.isPlaying() && curMediaController.userPaused){
				loadingViewLayout.setVisibility(View.GONE);
			}else
				loadingViewLayout.setVisibility(View.VISIBLE);
		}
		// true marks every info event as handled.
		return true;
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// User pauses are respected: buffering progress never restarts playback then.
		if(!mVideoView.isPlaying()&&curMediaController.userPaused)
			return;
		
		loadRateView.setText("缓冲" + percent + "%  ");
		// Both values must pass 30 to start, or both be under it to pause. For example, speed 50
		// with 20% buffered, or exactly 30, changes nothing.
		if ((downloadSpeed > 30 && percent > 30)) {
			mVideoView.start();
			loadingViewLayout.setVisibility(View.GONE);
			mVideoView.requestFocus();
		} else if ((downloadSpeed < 30 && percent < 30)) {
			mVideoView.pause();
			loadingViewLayout.setVisibility(View.VISIBLE);
		}
	}

	public boolean videoIsPlaying() {
		return mVideoView.isPlaying();
	}
	
	/**
	 * Marks the pause as the user's before pausing, so the buffering callbacks leave the video
	 * stopped.
	 */
	public void pause(){
		curMediaController.userPaused = true;
		mVideoView.pause();
	}
	
	public void stop() {
		mVideoView.stopPlayback();
	}
	
	/**
	 * 全屏时的尺寸
	 */
	public void resizeFullScreenLayout() {
		if (mVideoView != null){
			mVideoView.setVideoLayout(5, 1.33f);
		}
	}

	/**
	 * 竖屏时的尺寸
	 */
	public void resizeProtraitScreenLayout() {
		if (mVideoView != null){
			mVideoView.setVideoLayout(4, 1.33f);
		}
	}
	
	/**全屏button的事件监听*/
	private void setVideoLayoutBtn(){
		curMediaController.setVideoLayoutBtnListener(new onVideoLayoutBtnListener() {
			
			public void onClick(View v) {
				
				// Portrait or sensor-driven orientation switches to landscape. Any other requested
				// orientation switches back to portrait.
				if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					Log.w("fffffffff","SCREEN_ORIENTATION_LANDSCAPE");
				} else {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					Log.w("fffffffff","SCREEN_ORIENTATION_PORTRAIT");
				}
			}
		});
	}
}
