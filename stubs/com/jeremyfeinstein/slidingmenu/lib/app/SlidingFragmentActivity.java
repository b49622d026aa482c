/*
 * Replacement for the SlidingMenu library's SlidingFragmentActivity: a support FragmentActivity
 * whose window content is a SlidingMenu. setContentView puts the activity's own content above the
 * menus and setBehindContentView sets the primary menu, so findViewById finds views of the content
 * and of both menus. The back key returns from a shown menu to the content.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu mSlidingMenu;
	private boolean mAttached;

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null)
			mSlidingMenu = new SlidingMenu(this);
		return mSlidingMenu;
	}

	private void attachSlidingMenu() {
		if (mAttached)
			return;
		mAttached = true;
		super.setContentView(getSlidingMenu(), new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, new FrameLayout(this), false));
	}

	@Override
	public void setContentView(View v) {
		setContentView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View v, LayoutParams params) {
		attachSlidingMenu();
		getSlidingMenu().setContent(v, params);
	}

	/**
	 * Either view may be left unset here, unlike the library, which throws in onPostCreate unless
	 * both views were set.
	 */
	public void setBehindContentView(int layoutResID) {
		View v = getLayoutInflater().inflate(layoutResID, new FrameLayout(this), false);
		attachSlidingMenu();
		getSlidingMenu().setMenu(v);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && getSlidingMenu().isMenuShowing()) {
			getSlidingMenu().showContent();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		if (getSlidingMenu().isMenuShowing()) {
			getSlidingMenu().showContent();
			return;
		}
		super.onBackPressed();
	}
}
