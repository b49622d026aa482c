/*
 * Stand-in for the customised Vitamio MediaController_Simple (the controls of the player inside a
 * page): a simple bar with a play/pause button and a full-screen button that calls the listener
 * set by setVideoLayoutBtnListener. userPaused is true after the user paused with the button.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class MediaController_Simple extends LinearLayout {

	public interface onVideoLayoutBtnListener {
		void onClick(View v);
	}

	public boolean userPaused;

	private VideoView mPlayer;
	private Button mPauseButton;
	private Button mLayoutButton;
	private onVideoLayoutBtnListener mLayoutListener;

	public MediaController_Simple(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		mPauseButton = new Button(context);
		mPauseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mPlayer == null)
					return;
				if (mPlayer.isPlaying()) {
					userPaused = true;
					mPlayer.pause();
				} else {
					userPaused = false;
					mPlayer.start();
				}
			}
		});
		addView(mPauseButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		mLayoutButton = new Button(context);
		mLayoutButton.setText("全屏");
		mLayoutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mLayoutListener != null)
					mLayoutListener.onClick(v);
			}
		});
		addView(mLayoutButton);
		refresh();
	}

	public void setVideoLayoutBtnListener(onVideoLayoutBtnListener l) {
		mLayoutListener = l;
	}

	void setVideoView(VideoView player) {
		mPlayer = player;
		refresh();
	}

	void refresh() {
		boolean playing = mPlayer != null && mPlayer.isPlaying();
		mPauseButton.setText(playing ? "暂停" : "播放");
	}
}
