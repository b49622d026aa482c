/*
 * Stand-in for the customised Vitamio MediaController_Simple (the controls of the player inside a
 * page): a simple bar with a play/pause button and a full-screen button that calls the listener
 * set by setVideoLayoutBtnListener. userPaused is true after the user paused with the button.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class MediaController_Simple extends ControllerBar {

	public interface onVideoLayoutBtnListener {
		void onClick(View v);
	}

	private Button mLayoutButton;
	private onVideoLayoutBtnListener mLayoutListener;

	public MediaController_Simple(Context context) {
		super(context, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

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
}
