/*
 * Stand-in for the customised Vitamio MediaController (the full-screen player's controls): a
 * simple bar with the video title, a play/pause button and, once the VideoView has a favourite
 * listener, a favourite button. userPaused is true after the user paused with the button.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MediaController extends ControllerBar {
	private TextView mTitleView;
	private Button mFavButton;

	public MediaController(Context context) {
		super(context, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mTitleView = new TextView(context);
		addView(mTitleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		mFavButton = new Button(context);
		mFavButton.setVisibility(View.GONE);
		mFavButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mPlayer != null && mPlayer.mFavListener != null)
					mPlayer.mFavListener.onClickListener();
			}
		});
		addView(mFavButton);
		refresh();
	}

	@Override
	void refresh() {
		super.refresh();
		mTitleView.setText(mPlayer == null ? "" : mPlayer.mTitle);
		boolean hasFav = mPlayer != null && mPlayer.mFavListener != null;
		mFavButton.setVisibility(hasFav ? View.VISIBLE : View.GONE);
		boolean fav = mPlayer != null && mPlayer.mFavState;
		mFavButton.setSelected(fav);
		mFavButton.setText(fav ? "已关注" : "关注");
	}
}
