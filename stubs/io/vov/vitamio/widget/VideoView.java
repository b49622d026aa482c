/*
 * Stand-in for the customised Vitamio VideoView (the video decoder is not rebuilt). It decodes
 * nothing: it keeps the URI, title and settings it is given and plays as a set of states.
 * setVideoURI opens the video and starts playing; the info listener then gets
 * MEDIA_INFO_BUFFERING_START and MEDIA_INFO_BUFFERING_END and the buffering listener 100%
 * (posted to the main thread). The position and DurationTime_seconds count the time spent in the
 * playing state on the SystemClock (uptimeMillis); stopRecordPlayedDuration() freezes
 * DurationTime_seconds. The attached controller is shown at the bottom of the view.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends FrameLayout {

	public interface FavBtnClickListener {
		void onClickListener();
	}

	/** Whole seconds played since the video was opened, until stopRecordPlayedDuration(). */
	public int DurationTime_seconds;

	private final MediaPlayer mMediaPlayer = new MediaPlayer();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private Uri mUri;
	private boolean mOpened;
	private boolean mPlaying;
	private int mOpenCount;

	private long mPlayedMs;
	private long mRecordedMs;
	private long mRunningSince = -1;
	private boolean mRecording = true;

	private MediaPlayer.OnInfoListener mOnInfoListener;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	private MediaController mController;
	private MediaController_Simple mSimpleController;

	String mTitle = "";
	FavBtnClickListener mFavListener;
	boolean mFavState;

	private int mBufferSize;
	private int mVideoLayout;
	private float mAspectRatio;
	private String mUrl, mHdUrl, mUdUrl;
	private boolean mSeekBarEnabled = true;
	private String mThumb;
	private String mCid, mGuid;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoURI(Uri uri) {
		mUri = uri;
		mOpened = true;
		mPlaying = false;
		final int open = ++mOpenCount;
		start();
		mHandler.post(new Runnable() {
			public void run() {
				if (!mOpened || open != mOpenCount)
					return;
				if (mOnInfoListener != null) {
					mOnInfoListener.onInfo(mMediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
					mOnInfoListener.onInfo(mMediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
				}
				if (mOnBufferingUpdateListener != null)
					mOnBufferingUpdateListener.onBufferingUpdate(mMediaPlayer, 100);
			}
		});
	}

	public void start() {
		if (!mOpened || mPlaying)
			return;
		mPlaying = true;
		mRunningSince = SystemClock.uptimeMillis();
		refreshControllers();
	}

	public void pause() {
		if (!mPlaying)
			return;
		count();
		mPlaying = false;
		mRunningSince = -1;
		refreshControllers();
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public void stopPlayback() {
		pause();
		mOpened = false;
		refreshControllers();
	}

	/** Playback position in milliseconds. */
	public long getCurrentPosition() {
		count();
		return mPlayedMs;
	}

	public void stopRecordPlayedDuration() {
		count();
		mRecording = false;
	}

	private void count() {
		if (mRunningSince >= 0) {
			long now = SystemClock.uptimeMillis();
			long d = now - mRunningSince;
			mPlayedMs += d;
			if (mRecording)
				mRecordedMs += d;
			mRunningSince = now;
		}
		if (mRecording)
			DurationTime_seconds = (int) (mRecordedMs / 1000);
	}

	public void setMediaController(MediaController controller) {
		mController = controller;
		showController(controller);
		controller.setVideoView(this);
	}

	public void setMediaController(MediaController_Simple controller) {
		mSimpleController = controller;
		showController(controller);
		controller.setVideoView(this);
	}

	private void showController(View controller) {
		if (controller.getParent() instanceof ViewGroup)
			((ViewGroup) controller.getParent()).removeView(controller);
		addView(controller, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		controller.setVisibility(View.VISIBLE);
	}

	private void refreshControllers() {
		if (mController != null)
			mController.refresh();
		if (mSimpleController != null)
			mSimpleController.refresh();
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}

	public void setBufferSize(int bufSize) {
		// Stored only, unlike Vitamio, whose VideoView passes the buffer size on to its player.
		mBufferSize = bufSize;
	}

	/** Modes used by the app: 0 origin, 1 scale, 4 portrait window, 5 full screen. */
	public void setVideoLayout(int layout, float aspectRatio) {
		// Stored only: the view keeps its size, unlike Vitamio, whose VideoView resizes its
		// surface to this mode and aspect ratio.
		mVideoLayout = layout;
		mAspectRatio = aspectRatio;
	}

	public void setVideoTitle(String title) {
		mTitle = title == null ? "" : title;
		refreshControllers();
	}

	public void setVideo_HD_UD_url(String url, String hdUrl, String udUrl) {
		mUrl = url;
		mHdUrl = hdUrl;
		mUdUrl = udUrl;
	}

	public void setSeekBarDisable() {
		mSeekBarEnabled = false;
	}

	public void setVideoThumb(String thumbUrl) {
		mThumb = thumbUrl;
	}

	public void setVideoGuidAndCid(String cid, String guid) {
		mCid = cid;
		mGuid = guid;
	}

	public void setFavBtnListener(FavBtnClickListener l) {
		mFavListener = l;
		refreshControllers();
	}

	public void setFavBtnState(boolean fav) {
		mFavState = fav;
		refreshControllers();
	}
}
