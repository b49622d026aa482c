/*
 * Shows a list of items in a fragment, optionally narrowed by a search keyword from the intent and
 * by a type picked from a drop-down. onCreate shows the keyword label, builds the list fragment
 * with the keyword and type as arguments, and commits it into FrameLayout. The right title button
 * toggles a type list inside SelectedTypeListLayout together with a background layer behind it.
 * Picking a type updates the button text, stores the type, tells the existing fragment to switch
 * type and closes the list. isShowingTypeList is the state shared between the toggle and
 * hideDropDownList.
 */
package com.nortedor.app110.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortedor.app110.R;
import com.nortedor.app110.SplashActivity;
import com.nortedor.app110.response.model._MicObserationTypeInfo;
import com.nortedor.app110.view.MicObserationTypeListView;
import com.nortedor.app110.view.MicroObserationListView;
import com.nortedor.app110.system.BundleFlag;
import com.umeng.analytics.MobclickAgent;

/**
 * 微观察列表显示界面
 *
 */
public class MicroObserationListActivity extends FragmentActivity {

	private Activity activity;
	/**
	 * True while a type list is attached to SelectedTypeListLayout; both closing paths set it back
	 * to false.
	 */
	private boolean isShowingTypeList = false;
	/**
	 * obserationTp starts as null, so the fragment's first arguments carry no type; it is set when
	 * a type is picked.
	 */
	private String obserationTp, keyword;
	/**
	 * Begun in onCreate and committed once in checkToShowFragment; a FragmentTransaction can be
	 * committed only once.
	 */
	private FragmentTransaction fragmentTransaction;
	private MicroObserationListView microObserationListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 去标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mic_obseration_list_activity);

		activity = this;

		// 返回事件
		setBackBtn();

		// 标题设置
		((TextView) findViewById(R.id.tvTitle)).setText("微观察");

		// 如果从微观察搜索中进入了，那么需要显示当前搜索词
		keyword = getIntent().getStringExtra(BundleFlag.MicroObservation_KeyWord);
		((TextView) findViewById(R.id.ColumnNameView)).setText(keyword);
		// The label text is always set, but its layout is shown only for a non-empty keyword, so a
		// plain entry with no keyword hides it.
		if (keyword != null && keyword.length() > 0) {
			findViewById(R.id.ColumnNameLayout).setVisibility(View.VISIBLE);
		}

		// 初始化显示Fragment
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		// Runs before the type button is bound, so microObserationListView already exists when a
		// type selection calls it.
		checkToShowFragment();

		// 筛选类型按钮
		setSelectTypeBtnClick();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// This page reports only session pause and resume to Umeng, with no page start or end.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void finish() {
		if (getIntent() != null) {
			boolean isBackToHomePage = getIntent().getBooleanExtra("Back_To_HomePage", false);
			if (isBackToHomePage) {
				Intent intent = new Intent(activity, SplashActivity.class);
				activity.startActivity(intent);
			}
		}
		super.finish();
	}
	
	/**
	 * 让Fragment出场
	 * 
	 * @return void
	 */
	private void checkToShowFragment() {

		// A new fragment is built on each call, and replace swaps out whatever fragment
		// FrameLayout already holds.
		microObserationListView = new MicroObserationListView();
		Bundle bundle = new Bundle();
		bundle.putString(BundleFlag.MicroObservation_KeyWord, keyword);
		bundle.putString(BundleFlag.MicroObservation_Tp, obserationTp);
		microObserationListView.setArguments(bundle);

		fragmentTransaction
				.replace(R.id.FrameLayout, microObserationListView);
		fragmentTransaction.commit();
	}

	/**
	 * 标题栏返回按钮
	 * 
	 * @return void
	 */
	private void setBackBtn() {
		ImageView backBtn = (ImageView) activity.findViewById(R.id.ivLeftImage);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 显示选择类型列表
	 * 
	 * @return void
	 */
	private void setSelectTypeBtnClick() {
		final TextView selectTypeView = (TextView) activity
				.findViewById(R.id.ivRightImage);
		selectTypeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RelativeLayout parentLayout = (RelativeLayout) activity
						.findViewById(R.id.SelectedTypeListLayout);

				// The same button both opens and closes the list, switching on isShowingTypeList.
				if (isShowingTypeList) {
					parentLayout.setVisibility(View.GONE);
					try {
						parentLayout.removeAllViews();
					} catch (Exception e) {

					}
					isShowingTypeList = false;

					onClickActivityCloseTypeList(false);
				} else {
					// A new type list view is built each time the list opens, and the old one was
					// removed when it closed.
					final MicObserationTypeListView view = new MicObserationTypeListView(
							activity);
					view.show(parentLayout, v);
					view.setSelectMicObserationTypeListener(new MicObserationTypeListView.SelectMicObserationType() {
						@Override
						public void selected(_MicObserationTypeInfo type) {
							selectTypeView.setText(type.type);
							obserationTp = type.enumsNum;
							// The existing fragment is told to change its search type in place; no
							// new fragment or transaction is made.
							microObserationListView.changeSearchType(type.enumsNum);
							hideDropDownList();
						}
					});
					isShowingTypeList = true;

					onClickActivityCloseTypeList(true);
				}
			}
		});
	}

	/**
	 * 点击类型列表外部的背景隐藏列表
	 * 
	 * @param clickAble
	 * @return void
	 */
	private void onClickActivityCloseTypeList(boolean clickAble) {
		// The background layer is shown behind the open list so that a tap anywhere outside it
		// closes the list through hideDropDownList.
		RelativeLayout layout = (RelativeLayout) activity
				.findViewById(R.id.SelectedTypesGround);
		if (clickAble) {
			layout.setVisibility(View.VISIBLE);
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideDropDownList();
				}
			});
		} else {
			layout.setVisibility(View.GONE);
		}
	}

	/**
	 * 销毁类型列表
	 * 
	 * @return void
	 */
	private void hideDropDownList() {
		// Does the same as the button's closing branch, including hiding the background layer, and
		// is reached from a type selection or a tap outside the list.
		RelativeLayout parentLayout = (RelativeLayout) activity
				.findViewById(R.id.SelectedTypeListLayout);
		parentLayout.setVisibility(View.GONE);
		try {
			parentLayout.removeAllViews();
		} catch (Exception e) {

		}
		isShowingTypeList = false;

		activity.findViewById(R.id.SelectedTypesGround).setVisibility(
				View.GONE);
	}

	/**
	 * 在检索之后传递搜索关键字
	 * 
	 * @param activity
	 * @param keyName
	 * @return void
	 */
	public static void invoke(Activity activity, String keyName) {

		// keyName may be null or empty, in which case onCreate leaves the keyword label hidden.
		Intent intent = new Intent(activity, MicroObserationListActivity.class);
		intent.putExtra(BundleFlag.MicroObservation_KeyWord, keyName);
		activity.startActivity(intent);
	}
}
