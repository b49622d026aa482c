/*
 * Shows a paged list of the user's followed keywords, or an editor for ordering them, depending on
 * what the server returns. onCreate posts a Gson-serialized request with FinalHttp. The callback
 * either builds a ViewPager with scrolling tabs, one page per keyword, or opens the ordering
 * fragment in KeyResultsFrameLayout. When the back key dismisses that fragment, its edited list is
 * copied into observeKeyList and userSubscribeColumnChanged is set, so the next onResume builds or
 * rebinds the pager. A drop-down opened from the right title view changes MicObserationType, which
 * is pushed into the pager adapter.
 */
package com.nortedor.app110.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.viewpager.extensions.ScrollingTabsView;
import com.google.gson.Gson;
import com.nortedor.app110.R;
import com.nortedor.app110.SplashActivity;
import com.nortedor.app110.adapter.MicObserationVPListAdapter;
import com.nortedor.app110.adapter.ObserationKeyTabsAdapter;
import com.nortedor.app110.common.ToastUtils;
import com.nortedor.app110.request.model.Request_GetObserveKeyList;
import com.nortedor.app110.response.model.Response_GetObserveKeyList;
import com.nortedor.app110.response.model._MicObserationTypeInfo;
import com.nortedor.app110.system.Enums;
import com.nortedor.app110.system.SysConstant;
import com.nortedor.app110.view.MicObserationTypeListView;
import com.nortedor.app110.view.ObservationKeyListView;
import com.nortedor.app110.system.BundleFlag;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 微观察页面
 * 
 */
public class MicroObservationActivity extends FragmentActivity {
	
	private Activity activity;
	private ScrollingTabsView mScrollingTabs;
	private ObserationKeyTabsAdapter mScrollingTabsAdapter;
	private MicObserationVPListAdapter viewpagerAdapter;
	/**
	 * Last parsed key list response, and the same object handed to the ordering fragment;
	 * onKeyDown replaces its KeyList with the user's edited order.
	 */
	private Response_GetObserveKeyList observeKeyList;
	public ViewPager vp;
	/**
	 * Set from the ordering fragment when it is dismissed, then consumed and cleared by onResume.
	 */
	private boolean userSubscribeColumnChanged;
	/**
	 * True once initViewpagerAndTopTabs has run; from then on, resumes and type changes update the
	 * existing pager instead of building a new one.
	 */
	private boolean hasInitAllView;
	/**
	 * Non-null while an ordering fragment is treated as open; onKeyDown checks it to decide
	 * whether the back key closes the fragment or the page.
	 */
	private ObservationKeyListView orderObservationKeyListView;
	/**
	 * Search type handed to the pager adapter; starts as the all-types value and changes when an
	 * item is picked in the drop-down.
	 */
	private String MicObserationType = Enums.MicroObservationSearchType_All;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.micro_observation_activity);
		activity = this;
		setBackBtn();
		// The request is asynchronous, so the pager and tabs are only built later, in its
		// callback.
		getObservationKeyList();
		setSelectTypeBtnClick();

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Example: the first fetch returned no keywords, so the pager was never built; after the
		// user adds some in the ordering list, this builds it from the edited list.
		if(userSubscribeColumnChanged) {
			if(hasInitAllView) {
				this.reBlindData();
			}else {
				initViewpagerAndTopTabs();
			}
			// Cleared so later resumes do not rebind again without a new change.
			userSubscribeColumnChanged = false;
		}
	}

	@Override
	public void finish() {
		if(getIntent() != null) {
			// When the page was launched with Back_To_HomePage set, SplashActivity is started
			// before this page closes.
			if(getIntent().getBooleanExtra("Back_To_HomePage", false)) {
				Intent intent= new Intent(activity,SplashActivity.class);
		        activity.startActivity(intent);
			}
		}
		
		super.finish();
	}

	/**
	 * 获取关注的关键字列表
	 */
	private void getObservationKeyList() {
		// The request object is serialized to JSON and sent as the single form field "req".
		Request_GetObserveKeyList request = new Request_GetObserveKeyList(activity);
		Gson toJson = new Gson();
		String requestStr = toJson.toJson(request);

		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);
		FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_GetObserveKeyList,params, new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo,String strMsg) {
						new ToastUtils(activity).show(getString(R.string.net_error),Toast.LENGTH_LONG);
					}

					@Override
					public void onSuccess(String t) {
						Gson gson = new Gson();
						observeKeyList = gson.fromJson(t,Response_GetObserveKeyList.class);
						// An empty body makes Gson return null, so this case shows the network
						// error and leaves no view built.
						if(observeKeyList == null) {
							new ToastUtils(activity).show(getString(R.string.net_error),Toast.LENGTH_LONG);
						}else if(observeKeyList.KeyList == null||observeKeyList.KeyList.size() == 0){
							showObservationKeyListFragment();
						}else {
							initViewpagerAndTopTabs();
						}
					}
		});
	}
	
	/**
	 * 初始化 ViewPager 和 tabs
	 */
	private void initViewpagerAndTopTabs() {
		findViewById(R.id.KeyListTabsLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.ScrollViewPager).setVisibility(View.VISIBLE);
		vp = (ViewPager)findViewById(R.id.ScrollViewPager);
		vp.setId("VP".hashCode());
	    viewpagerAdapter = new MicObserationVPListAdapter(activity,getSupportFragmentManager(),observeKeyList.KeyList,MicObserationType);
	    vp.setAdapter(viewpagerAdapter);
	    // Keeps at most three pages alive on each side of the current one: 5 keywords give a limit
	    // of 3, and 2 keywords give 2.
	    vp.setOffscreenPageLimit(viewpagerAdapter.getCount()>3?3:viewpagerAdapter.getCount());
		mScrollingTabs = (ScrollingTabsView) findViewById(R.id.scrolling_tabs);
		mScrollingTabsAdapter = new ObserationKeyTabsAdapter(activity,observeKeyList.KeyList);
		mScrollingTabs.setAdapter(mScrollingTabsAdapter);
		mScrollingTabs.setViewPager(vp);
		// The listener selects the matching tab on each swipe, keeping tabs and pages in step.
		vp.setOnPageChangeListener(onPageChangeListener);
		vp.setCurrentItem(0);
		findViewById(R.id.StartOrderKeyBtn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showObservationKeyListFragment();
			}
		});
		// From here on, onResume and type selection call reBlindData or setSearchType instead of
		// rebuilding.
		hasInitAllView = true;
	}
	
	/**
	 * 刷新ViewPager 和 tabs内容
	 */
	private void reBlindData() {
		// Reuses the existing pager and adapter, swaps in new fragments and the current search
		// type, gives the tabs a new adapter, and returns to the first page; it needs vp and
		// viewpagerAdapter from initViewpagerAndTopTabs.
		mScrollingTabs = (ScrollingTabsView) findViewById(R.id.scrolling_tabs);
		mScrollingTabsAdapter = new ObserationKeyTabsAdapter(activity,observeKeyList.KeyList);
		viewpagerAdapter.setSearchType(MicObserationType);
		viewpagerAdapter.setFragments(observeKeyList.KeyList);
		mScrollingTabs.setAdapter(mScrollingTabsAdapter);
		mScrollingTabs.setViewPager(vp);
		vp.setOnPageChangeListener(onPageChangeListener);
		vp.setCurrentItem(0);
	}
	
	/**
	 * 显示关键字排序列表
	 */
	private void showObservationKeyListFragment() {
		FrameLayout frameLayout= (FrameLayout) findViewById(R.id.KeyResultsFrameLayout);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // A fresh fragment on each call replaces whatever the frame holds; it is kept in a field
        // so onKeyDown can read the user's edits back.
        orderObservationKeyListView= new ObservationKeyListView();
        
        if(observeKeyList!=null) {
	        Bundle bundle = new Bundle();
	        // The whole response is passed as a serializable argument under
	        // BundleFlag.MicroObservation_KeyList.
	        bundle.putSerializable(BundleFlag.MicroObservation_KeyList, observeKeyList);  
	        orderObservationKeyListView.setArguments(bundle);  
	        
	        fragmentTransaction.replace(R.id.KeyResultsFrameLayout, orderObservationKeyListView);  
	        fragmentTransaction.commit(); 
	        
	        frameLayout.setVisibility(View.VISIBLE);
        }
        // The type selector is hidden while ordering; onKeyDown shows it again only if keywords
        // remain.
        activity.findViewById(R.id.ivRightImage).setVisibility(View.INVISIBLE);
	}
	
	
	/**
     * 设置返回图标点击事件
     */
    private void setBackBtn() {
    	ImageView backBtn = (ImageView)activity.findViewById(R.id.ivLeftImage);
    	backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Routing through onKeyDown makes the back icon close the drop-down or the
				// ordering list first, just as the hardware back key does.
				onKeyDown(KeyEvent.KEYCODE_BACK,null);
			}
		});
    	
    }
    
    OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            mScrollingTabs.selectTab(position);
        }
    };
    
    /**
     * Tracks whether the type drop-down is open; the selector click toggles it and
     * hideDropDownList resets it.
     */
    private boolean isShowingTypeList = false;
    private void setSelectTypeBtnClick() {
   	 final TextView selectTypeView = (TextView)activity.findViewById(R.id.ivRightImage);
   	 selectTypeView.setOnClickListener(new OnClickListener() {
   		 
            @Override
            public void onClick(View v) {
            	RelativeLayout parentLayout = (RelativeLayout)activity.findViewById(R.id.SelectedTypeListLayout);
            	// A second tap closes the list: it hides and empties the container, then hides the
            	// backdrop.
            	if(isShowingTypeList) {
            		parentLayout.setVisibility(View.GONE);
               		try {
               			parentLayout.removeAllViews();
               		} catch (Exception e) {
               		}
            		isShowingTypeList = false;
            		onClickActivityCloseTypeList(false);
            	}else {
            		// Each opening builds a new list view inside SelectedTypeListLayout, anchored
            		// to the tapped selector.
            		MicObserationTypeListView view = new MicObserationTypeListView(activity);
                    view.show(parentLayout, v);
                    view.setSelectMicObserationTypeListener(new MicObserationTypeListView.SelectMicObserationType() {
						
						@Override
						public void selected(_MicObserationTypeInfo type) {
							selectTypeView.setText(type.type);
							MicObserationType = type.enumsNum;
							// Before the pager exists, choosing a type builds it with that type;
							// afterwards, only the adapter's search type changes.
							if(hasInitAllView) {
								viewpagerAdapter.setSearchType(MicObserationType);
							}else {
								initViewpagerAndTopTabs();
							}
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
     * 进度选择列表时 点击屏幕空白处时触发
     * @param clickAble 可点击时设置为true
     */
    private void onClickActivityCloseTypeList(boolean clickAble) {
   	 // While the drop-down is open, the full-screen backdrop catches taps outside the list and
   	 // closes it; passing false hides the backdrop again.
   	 RelativeLayout layout = (RelativeLayout)activity.findViewById(R.id.SelectedTypesGround);
   	 if(clickAble) {
   		 layout.setVisibility(View.VISIBLE);
   		 layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	hideDropDownList();
            }
       });
   	 }else {
   		 layout.setVisibility(View.GONE);
   	 }
    }
    /**
     * Does the same closing steps as a second selector tap, plus hiding the backdrop; used after a
     * choice, a backdrop tap or the back key.
     */
    private void hideDropDownList() {
    	RelativeLayout parentLayout = (RelativeLayout)activity.findViewById(R.id.SelectedTypeListLayout);
    	parentLayout.setVisibility(View.GONE);
   		try {
   			parentLayout.removeAllViews();
   		} catch (Exception e) {
   		}
   		isShowingTypeList = false;
   		activity.findViewById(R.id.SelectedTypesGround).setVisibility(View.GONE);
    }
    
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key order: close an open drop-down first, then an open ordering list, and otherwise
        // leave the page; the key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if(isShowingTypeList) {
        		hideDropDownList();
        	}else if(orderObservationKeyListView == null || orderObservationKeyListView.getView().getVisibility() != View.VISIBLE){
		       	finish();
        	}else {
        		// The fragment's change flag and ordered list are read before it is hidden, so the
        		// next onResume can rebind with them.
        		userSubscribeColumnChanged = orderObservationKeyListView.userSubscribeColumnChanged();
            	observeKeyList.KeyList=orderObservationKeyListView.getUserOrderedKeywordList();
        		orderObservationKeyListView.hideCurFragmentView((MicroObservationActivity)activity);
        		orderObservationKeyListView = null;
        		
        		// If the user unfollowed every keyword, the page closes.
        		if(observeKeyList.KeyList == null||observeKeyList.KeyList.size() == 0){
        			finish();
        		}
        		
        		// The type selector is shown again only when at least one keyword remains.
        		if(observeKeyList == null||observeKeyList.KeyList == null||observeKeyList.KeyList.size() == 0)
        			activity.findViewById(R.id.ivRightImage).setVisibility(View.INVISIBLE);
        		else
        			activity.findViewById(R.id.ivRightImage).setVisibility(View.VISIBLE);
        	}
            return true;
        }
        // Other keys return false without calling the superclass handler.
        return false;
    }

    /**
     * Starts the page with no extras, so finish does not start SplashActivity for this entry.
     */
    public static void invoke(Activity activity) {
		Intent intent = new Intent(activity,MicroObservationActivity.class);
		activity.startActivity(intent);
	}
}
