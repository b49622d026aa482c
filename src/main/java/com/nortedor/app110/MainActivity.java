/*
 * Hosts the main screen: a ViewPager of column fragments under a scrolling tab strip, two sliding
 * side menus and a column subscription panel. onCreate builds the pager and tabs from the
 * Response_Index passed by invoke(), then fetches the subscription list. When the panel is closed
 * with changes, the static flag makes the next onResume fetch again and rebuild tabs and pages
 * through reBlindData. LocalConfigFile remembers which menus were opened so their icons drop the
 * new variant. The back key closes the panel first, and otherwise two presses within two seconds
 * exit.
 */
package com.nortedor.app110;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.astuetz.viewpager.extensions.ScrollingTabsView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nortedor.app110.adapter.ColumnTabsAdapter;
import com.nortedor.app110.adapter.ViewPagerListAdapter;
import com.nortedor.app110.common.ToastUtils;
import com.nortedor.app110.request.model.Request_GetSubscribeList;
import com.nortedor.app110.response.model.Response_GetSubscribeList;
import com.nortedor.app110.response.model.Response_Index;
import com.nortedor.app110.response.model.Response_Login;
import com.nortedor.app110.system.BundleFlag;
import com.nortedor.app110.system.LocalConfigFile;
import com.nortedor.app110.system.SysConstant;
import com.nortedor.app110.view.ColumnSubscribeView;
import com.nortedor.app110.view.slidingmenu.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MainActivity extends BaseActivity {
	/**
	 * Set from the panel's result when the back key closes it. The next onResume consumes it by
	 * resetting it to false after starting a reload and rebuild.
	 */
	public static boolean userSubscribeColumnChanged = false;

	private Activity activity;
	private Response_Index indexData;
	/**
	 * Filled only by getAllSubscribeColumn. It stays null until the first successful reply and
	 * becomes null again when a reply cannot be parsed.
	 */
	private Response_GetSubscribeList SubscribeList; // 栏目订阅列表
	private ColumnTabsAdapter mScrollingTabsAdapter;
	private ViewPagerListAdapter viewpagerAdapter;
	private ScrollingTabsView mScrollingTabs;
	private ColumnSubscribeView columnSubscribeView; // 栏目订阅页面
	/**
	 * X of the first move in the current drag on the pager. Zero doubles as "not recorded yet" and
	 * is restored on every ACTION_UP.
	 */
	private float onClickX = 0;
	/**
	 * Index last reported by onPageSelected. The drag listener uses it to decide which menu, if
	 * any, a drag may open.
	 */
	private int selectP = 0;
	public ViewPager vp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		activity = this;

		setLeftMenuBtn();
		setRightMenuBtn();
		setSubscribeColumn();

		// indexData must arrive through the intent, because onCreate, downloadTopLogo and
		// reBlindData read its fields without a null check.
		try {
			indexData = (Response_Index) this.getIntent().getSerializableExtra(
					BundleFlag.Index_Data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		vp = (ViewPager) this.findViewById(R.id.ScrollViewPager);
		vp.setId("VP".hashCode());

		viewpagerAdapter = new ViewPagerListAdapter(activity,
				getSupportFragmentManager(), indexData);
		vp.setAdapter(viewpagerAdapter);
		// Keeps at most three pages alive on each side of the current one. For example, 5 columns
		// give a limit of 3 and 2 columns give 2.
		vp.setOffscreenPageLimit(viewpagerAdapter.getCount() > 3 ? 3
				: viewpagerAdapter.getCount());

		mScrollingTabs = (ScrollingTabsView) this
				.findViewById(R.id.scrolling_tabs);
		mScrollingTabsAdapter = new ColumnTabsAdapter(this, indexData.CList);
		mScrollingTabs.setAdapter(mScrollingTabsAdapter);

		mScrollingTabs.setViewPager(vp);
		// ViewPager holds a single page change listener, so this one is what keeps the tab strip
		// in step through selectTab.
		vp.setOnPageChangeListener(onPageChangeListener);
		vp.setOnTouchListener(onTouchListener);
		vp.setCurrentItem(0);

		// TOUCHMODE_NONE turns off swiping the content to open menus; the pager's own touch listener
		// opens them at the first and last page instead.
		this.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE); // 禁止左右滑动菜单
		// The sliding menu also ignores touches that start over the pager itself.
		this.getSlidingMenu().addIgnoredView(vp);

		// 下载顶部LOGO
		downloadTopLogo();

		// Passing false means the pager stays as built from indexData. This first fetch only
		// stores SubscribeList for the subscription panel.
		getAllSubscribeColumn(false);
	}

	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			selectP = position;
			mScrollingTabs.selectTab(position);
			// Each page change puts the menu touch mode back to TOUCHMODE_NONE, undoing the
			// full-screen mode that reBlindData sets.
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
	};

	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Compares the first move's x with the x at release. Example on page 0: a first move
			// at 120 and a release at 300 is a rightward drag, so the left menu opens. On the last
			// page, a release left of the first move opens the right menu. With a single page,
			// index 0 always takes the first branch, so only the left menu can open by dragging.
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (onClickX == 0)
					onClickX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				if (selectP == 0) {
					if (onClickX != 0 && event.getX() > onClickX) {
						LocalConfigFile configFile = new LocalConfigFile(
								activity);
						// Opening a menu by drag records it in the config file and swaps in the
						// plain icon, exactly as tapping the header button does.
						configFile.config.HasComeIn_LeftMenu = true;
						configFile.save();
						ImageView iv = (ImageView) activity
								.findViewById(R.id.ivLeftImage);
						iv.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.liebiao));
						getSlidingMenu().showMenu();
					}
				} else {
					if (viewpagerAdapter.getCount() - 1 == selectP) {
						if (event.getX() < onClickX) {
							LocalConfigFile configFile = new LocalConfigFile(
									activity);
							configFile.config.HasComeIn_RightMenu = true;
							configFile.save();
							ImageView iv = (ImageView) activity
									.findViewById(R.id.ivRightImage);
							iv.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.person_settings));
							getSlidingMenu().showSecondaryMenu();
						}
					}
				}
				onClickX = 0;
				break;
			}
			// Returning false leaves the event to the ViewPager, so the page still scrolls while
			// this listener watches.
			return false;
		}
	};

	/**
	 * Time of the last back press that showed the exit hint. Starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName()); // 统计页面
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName()); // 统计页面
		MobclickAgent.onResume(this);

		// The flag is cleared once the fetch starts, not when it succeeds, so a failed reload is
		// not retried on the next resume.
		if (userSubscribeColumnChanged) {
			getAllSubscribeColumn(true);
			userSubscribeColumnChanged = false;
		}

		ImageView leftMenuIcon = (ImageView) activity.findViewById(R.id.ivLeftImage);
		ImageView rightMenuIcon = (ImageView) activity.findViewById(R.id.ivRightImage);

		// Each header icon shows its new variant until the matching menu has been opened once, as
		// recorded by the click and drag handlers.
		LocalConfigFile configFile = new LocalConfigFile(activity);
		if (configFile.config.HasComeIn_LeftMenu == false) {
			leftMenuIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.liebiao_new));
		} else {
			leftMenuIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.liebiao));
		}

		if (configFile.config.HasComeIn_RightMenu == false) {
			rightMenuIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.person_settings_new));
		} else {
			rightMenuIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.person_settings));
		}
	}

	/**
	 * 关闭Activity
	 */
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 获取所有订阅栏目
	private void getAllSubscribeColumn(final Boolean updateViewPagerList) {
		Request_GetSubscribeList request = new Request_GetSubscribeList(activity);
		Gson toJson = new Gson();
		String requestStr = toJson.toJson(request);
		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);
		FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_GetSubscribeList, params,
				new AjaxCallBack<String>() {
					@Override
					public void onLoading(long count, long current) {
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						ToastUtils tu = new ToastUtils(activity);
						tu.show(
								MainActivity.this
										.getString(R.string.net_error), Toast.LENGTH_LONG);
					}

					@Override
					public void onSuccess(String t) {
						Gson gson = new Gson();
						try {
							// A reply is kept in SubscribeList even when no rebuild is asked for,
							// so the subscription panel later opens with the latest list.
							SubscribeList = gson.fromJson(t,
									Response_GetSubscribeList.class);
						} catch (JsonSyntaxException e) {
							SubscribeList = null;
						}
						if (SubscribeList == null) {
							ToastUtils tu = new ToastUtils(activity);
							tu.show(MainActivity.this
									.getString(R.string.net_error), Toast.LENGTH_LONG);
						} else {
							if (updateViewPagerList) {
								reBlindData();
							}
						}
					}
				});
	}

	// 重新加载数据
	private void reBlindData() {
		// A reply without CList keeps the current columns, and tabs and pages are still rebuilt
		// from them.
		if (SubscribeList.CList != null)
			indexData.CList = SubscribeList.CList;

		mScrollingTabs = (ScrollingTabsView) this
				.findViewById(R.id.scrolling_tabs);
		mScrollingTabsAdapter = new ColumnTabsAdapter(activity, indexData.CList);
		// The tab adapter is replaced, while the pager adapter is reused with the new fragment
		// list. The tab strip is then bound to the pager again.
		viewpagerAdapter.setFragments(indexData.CList);
		mScrollingTabs.setAdapter(mScrollingTabsAdapter);
		mScrollingTabs.setViewPager(vp);

		// After a rebuild the content swipe mode is TOUCHMODE_FULLSCREEN, unlike the TOUCHMODE_NONE
		// used in onCreate and on page change.
		this.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		vp.setOnPageChangeListener(onPageChangeListener);
		vp.setCurrentItem(0);

		// Set again after setCurrentItem(0). If that call changes the page, onPageSelected runs
		// and switches the mode back to TOUCHMODE_NONE.
		this.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	// 下载顶部LOGO
	private void downloadTopLogo() {
		ImageView logoView = (ImageView) activity.findViewById(R.id.LogoImage);

		// A null or empty logo URL falls back to the bundled title image. Otherwise FinalBitmap
		// loads the logo with a disk cache under the files directory.
		if (indexData.TopLogoUrl == null || indexData.TopLogoUrl.length() == 0) {
			logoView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.biaoti));
		} else {
			// 使用FinalBitmap下载图片
			FinalBitmap finalBitmap = FinalBitmap.create(activity);
			try {
				finalBitmap.configDiskCachePath(activity.getFilesDir()
						.getCanonicalPath() + "/");
				finalBitmap.configRecycleImmediately(false);
			} catch (IOException e) {
				// If the cache path cannot be resolved, the error is only printed and the image is
				// still loaded without that configuration.
				e.printStackTrace();
			}
			finalBitmap.display(logoView, indexData.TopLogoUrl);
		}
	}

	// 设置点击侧滑菜单事件
	private void setLeftMenuBtn() {
		ImageView leftBtn = (ImageView) activity.findViewById(R.id.ivLeftImage);

		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping marks the left menu as seen before opening it, so onResume shows the
				// plain icon from then on.
				LocalConfigFile configFile = new LocalConfigFile(activity);
				configFile.config.HasComeIn_LeftMenu = true;
				configFile.save();

				ImageView iv = (ImageView) activity
						.findViewById(R.id.ivLeftImage);
				iv.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.liebiao));

				getSlidingMenu().showMenu();
			}
		});
	}

	// 设置点击侧滑菜单事件
	private void setRightMenuBtn() {
		ImageView rightBtn = (ImageView) activity
				.findViewById(R.id.ivRightImage);

		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalConfigFile configFile = new LocalConfigFile(activity);
				configFile.config.HasComeIn_RightMenu = true;
				configFile.save();

				ImageView iv = (ImageView) activity
						.findViewById(R.id.ivRightImage);
				iv.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.person_settings));

				getSlidingMenu().showSecondaryMenu();
			}
		});
	}

	// 设置点击栏目订阅事件
	private void setSubscribeColumn() {
		ImageView subscribeBtn = (ImageView) activity
				.findViewById(R.id.StartOrderColumnBtn);
		subscribeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FrameLayout frameLayout = (FrameLayout) findViewById(R.id.ColumnFrameLayout);
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				// A new panel fragment is created and added on every tap. columnSubscribeView
				// refers to the latest one, which onKeyDown uses to close it.
				columnSubscribeView = new ColumnSubscribeView();
				// The list is passed only when it holds at least one column; otherwise the
				// fragment gets no arguments.
				if (SubscribeList != null && SubscribeList.CList != null
						&& SubscribeList.CList.size() > 0) {
					Bundle bundle = new Bundle();
					bundle.putSerializable(BundleFlag.Column_Info, SubscribeList);
					columnSubscribeView.setArguments(bundle);
				}

				fragmentTransaction.add(R.id.ColumnFrameLayout,
						columnSubscribeView);
				fragmentTransaction.commit();
				frameLayout.setVisibility(FrameLayout.VISIBLE);
			}
		});
	}

	/**
	 * 调用其他Activity进入到此Activity的调用方法
	 */
	public static void invoke(Activity activity,
			Response_Login response_Login, Response_Index response_Index) {
		Intent intent = new Intent(activity, MainActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable(BundleFlag.Index_Data, response_Index);
		mBundle.putSerializable(BundleFlag.Login_Info, response_Login);
		intent.putExtras(mBundle);
		activity.startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled in order. First the panel may hide its delete buttons and consume the
		// key, then an open panel is closed, and only with no panel does the two-press exit apply.
		// Example: with exitTime 0, a press at t=10000 shows the hint and sets exitTime. A press
		// at 11500, 1500 ms later, exits; one at 12500 would show the hint again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 判断当前是否打开了栏目填加页面
			if (columnSubscribeView != null
					&& columnSubscribeView.needToShowUnSubColumnGridView()) {
				columnSubscribeView.hideItemViewDeleteBtn();
				return true;
			}

			// 判断当前是否打开了栏目填加页面
			if (columnSubscribeView != null
					&& columnSubscribeView.getView().getVisibility() == View.VISIBLE) {
				// Closing the panel hands over its changed state for onResume to act on. The key
				// is then not consumed, since the method falls through to return false.
				userSubscribeColumnChanged = columnSubscribeView
						.userSubscribeColumnChanged();
				columnSubscribeView.hideCurFragmentView((MainActivity) activity);
				columnSubscribeView = null;
			} else if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(activity, "再按一次退出白银手机台",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// /////停止Share SDK/////
				try {
					// Errors from stopping ShareSDK are only printed, so the exit still reaches
					// MobclickAgent.onKillProcess and System.exit.
					ShareSDK.stopSDK(activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
				MobclickAgent.onKillProcess(this);
				System.exit(0);
				finish();
				return true;
			}
		}
		return false;
	}
}
