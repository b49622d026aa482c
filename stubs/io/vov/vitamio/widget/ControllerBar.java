/*
 * Stand-in for what the two customised Vitamio controllers share: a bar with a play/pause button.
 * userPaused is true after the user paused with the button.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

abstract class ControllerBar extends LinearLayout {
	public boolean userPaused;

	VideoView mPlayer;
	private Button mPauseButton;

	ControllerBar(Context context, LinearLayout.LayoutParams pauseParams) {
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
		addView(mPauseButton, pauseParams);
	}

	void setVideoView(VideoView player) {
		mPlayer = player;
		refresh();
	}

	void refresh() {
		mPauseButton.setText(mPlayer != null && mPlayer.isPlaying() ? "暂停" : "播放");
	}
}
