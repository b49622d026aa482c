/*
 * Sets up an activity with sliding menus on both sides, using a LeftMenuView behind the content
 * and a RightMenuView as the secondary menu. Both fragments receive, in one shared Bundle, the
 * Response_Login that was passed to this activity's intent under BundleFlag.Login_Info.
 */
package com.nortedor.app110.view.slidingmenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nortedor.app110.R;
import com.nortedor.app110.response.model.Response_Login;
import com.nortedor.app110.system.BundleFlag;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseActivity extends SlidingFragmentActivity {
	protected Fragment leftFrag, rightFrag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBehindContentView(R.layout.content_frame);
		leftFrag = new LeftMenuView();
		rightFrag = new RightMenuView();
		
		// If the extra is absent, null is stored in the bundle. If the cast fails, the exception
		// is logged and the fragments get no arguments.
		try {
			Response_Login loginInfo = (Response_Login) getIntent()
					.getSerializableExtra(BundleFlag.Login_Info);
			Bundle bundle = new Bundle();
			bundle.putSerializable(BundleFlag.Login_Info, loginInfo);
			leftFrag.setArguments(bundle);
			rightFrag.setArguments(bundle);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		// LEFT_RIGHT mode is set before initRightMenu attaches the secondary menu.
		getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
		initLeftMenu();
		initRightMenu();

		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// A scale of 0 keeps the menu behind still while the content above slides over it.
		sm.setBehindScrollScale(0f);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	private void initLeftMenu() {

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, leftFrag).commit();

	}

	private void initRightMenu() {
		// The secondary menu layout must be in place before the fragment is put into
		// menu_frame_two, which that layout supplies.
		getSlidingMenu().setSecondaryMenu(R.layout.menu_frame_two);
		getSlidingMenu().setSecondaryShadowDrawable(R.drawable.shadowright);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame_two, rightFrag).commit();
	}
}
