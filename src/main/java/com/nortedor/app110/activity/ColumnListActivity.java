/*
 * Hosts one column's content fragment beneath the top bar. onCreate reads the parent name, ad list
 * and column info from intent extras, using the keys that invoke writes. If no ad list came in,
 * getSwitchPicList fetches the column-top ads for the column's Cid first. checkToShowFragment then
 * picks a fragment class by columnInfo.Tp and adds it into FrameLayout, with the Cid and ad list
 * as arguments. One FragmentTransaction is begun in onCreate and committed by whichever builder
 * runs. finish() can relaunch SplashActivity when the caller asked to return home.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nortedor.app110.R;
import com.nortedor.app110.SplashActivity;
import com.nortedor.app110.common.ToastUtils;
import com.nortedor.app110.request.model.Request_GetADList;
import com.nortedor.app110.response.model.Response_ADList;
import com.nortedor.app110.response.model._AD;
import com.nortedor.app110.response.model._ColumnInfo;
import com.nortedor.app110.system.Enums;
import com.nortedor.app110.system.SysConstant;
import com.nortedor.app110.view.ColumnBaiJiaView;
import com.nortedor.app110.view.ColumnDefaultView;
import com.nortedor.app110.view.ColumnEduView;
import com.nortedor.app110.view.ColumnTopicView;
import com.nortedor.app110.system.BundleFlag;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ColumnListActivity extends FragmentActivity {

	private Activity activity;  
	private String parentCName;
	private _ColumnInfo columnInfo;
	private FragmentTransaction fragmentTransaction;
	private ArrayList<_AD> adList;
	
	/**
	 * columnInfo must be present in the intent: both the fetch path and the fragment choice read
	 * its Cid and Tp.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){  	  
		  requestWindowFeature(Window.FEATURE_NO_TITLE); 
		  
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.column_activity);
		  activity = this;   
		  
		  setBackBtn();
		  
		  if(getIntent() != null){

			parentCName = getIntent().getStringExtra(BundleFlag.Parent_CName);
			
			// Unchecked cast; it relies on the extra having been stored as an ArrayList<_AD>, as
			// invoke does.
			Serializable adlistSerializable = getIntent().getSerializableExtra(BundleFlag.Switch_AD_List);
			if(adlistSerializable != null){
				adList = (ArrayList<_AD>) adlistSerializable;
			}
			
			Serializable columnInfoSerializable = getIntent().getSerializableExtra(BundleFlag.Column_Info);
			if(columnInfoSerializable != null){
				columnInfo = (_ColumnInfo) columnInfoSerializable;
			}  
		  }
		  
		  // An empty or missing name leaves the title the layout already defines.
		  if(parentCName != null && parentCName.length() > 0){
			  TextView titleView = (TextView)findViewById(R.id.tvTitle);
			  titleView.setText(parentCName);
		  }
		  
		  FrameLayout frameLayout = (FrameLayout)findViewById(R.id.FrameLayout); 
		  // The cast assumes the frame's parent is a RelativeLayout; the BELOW rule keeps the
		  // fragment area from overlapping the top bar.
		  RelativeLayout.LayoutParams lp= (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
		  lp.addRule(RelativeLayout.BELOW, R.id.TopLayout);
		  frameLayout.setLayoutParams(lp);
	        
		  FragmentManager fragmentManager = getSupportFragmentManager();
		  // A transaction can be committed only once, so this one serves a single fragment add; a
		  // second commit on it would throw.
		  fragmentTransaction = fragmentManager.beginTransaction();
		  
		  // A passed-in ad list skips the network round trip and shows the fragment at once.
		  if(adList == null){
			  getSwitchPicList();
		  }else{
			  checkToShowFragment();
		  }
		  
	}
	 

	@Override
	protected void onPause() {
		super.onPause();
	    MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); 
	}
	 
	@Override
	public void finish() {
		
		if(getIntent() != null){
			// 是否返回首页
			boolean Back_To_HomePage = getIntent().getBooleanExtra("Back_To_HomePage", false);
			// invoke never sets this extra, so only callers that add "Back_To_HomePage" themselves
			// get the splash relaunch.
			if(Back_To_HomePage){
				Intent intent = new Intent(activity, SplashActivity.class);
				activity.startActivity(intent);
			}
	    }
		
		super.finish();
	}
 
	private void checkToShowFragment(){
		// Tp must be non-null. A type matching none of the five constants adds no fragment,
		// leaving the frame empty.
		if(columnInfo.Tp.equals(Enums.ColumnType_Normal)){
	    	Normal();
	    }else if(columnInfo.Tp.equals(Enums.ColumnType_News)){
	    	News();
	    }else if(columnInfo.Tp.equals(Enums.ColumnType_Topic)){
	    	Topic();
	    }else if(columnInfo.Tp.equals(Enums.ColumnType_BaiJia)){
	    	BaiJia();
	    }else if(columnInfo.Tp.equals(Enums.ColumnType_Edu)){
	    	Edu();
	    }
	}
	
	/**
	 * Normal is the only type whose fragment also receives the column name as Parent_CName; News
	 * uses the same fragment class without it.
	 */
	private void Normal(){
		ColumnDefaultView view = new ColumnDefaultView();
	    Bundle bundle = new Bundle();
        bundle.putString(BundleFlag.cid, columnInfo.Cid);
        bundle.putString(BundleFlag.Parent_CName, columnInfo.Cname);
        bundle.putSerializable(BundleFlag.Switch_AD_List, adList);
        view.setArguments(bundle);
	    fragmentTransaction.add(R.id.FrameLayout, view);
	    // This can run from the network callback after the Activity saved its state, where
	    // commit() would throw; the cost is that the add may be lost on restore.
	    fragmentTransaction.commitAllowingStateLoss();
	}
	/**
	 * Same fragment as Normal but without Parent_CName in its arguments.
	 */
	private void News(){
		ColumnDefaultView view = new ColumnDefaultView();
	    Bundle bundle = new Bundle();
        bundle.putString(BundleFlag.cid, columnInfo.Cid);
        bundle.putSerializable(BundleFlag.Switch_AD_List, adList);
        view.setArguments(bundle);
	    fragmentTransaction.add(R.id.FrameLayout, view);
	    fragmentTransaction.commitAllowingStateLoss();
	}
	/**
	 * Topic, BaiJia and Edu below each differ only in the fragment class they instantiate.
	 */
	private void Topic(){
		ColumnTopicView view = new ColumnTopicView();
	    Bundle bundle = new Bundle();
        bundle.putString(BundleFlag.cid, columnInfo.Cid);
        bundle.putSerializable(BundleFlag.Switch_AD_List, adList);
        view.setArguments(bundle);
	    fragmentTransaction.add(R.id.FrameLayout, view);
	    fragmentTransaction.commitAllowingStateLoss();
	}
	private void BaiJia(){
		ColumnBaiJiaView view = new ColumnBaiJiaView();
	    Bundle bundle = new Bundle();
        bundle.putString(BundleFlag.cid, columnInfo.Cid);
        bundle.putSerializable(BundleFlag.Switch_AD_List, adList);
        view.setArguments(bundle);
	    fragmentTransaction.add(R.id.FrameLayout, view);
	    fragmentTransaction.commitAllowingStateLoss();
	}
	
	private void Edu(){
		ColumnEduView view = new ColumnEduView();
	    Bundle bundle = new Bundle();
        bundle.putString(BundleFlag.cid, columnInfo.Cid);
        bundle.putSerializable(BundleFlag.Switch_AD_List, adList);
        view.setArguments(bundle);
	    fragmentTransaction.add(R.id.FrameLayout, view);
	    fragmentTransaction.commitAllowingStateLoss();
	}
 
	private void setBackBtn(){
		ImageView backBtn = (ImageView)activity.findViewById(R.id.ivLeftImage);
		backBtn.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getSwitchPicList() {
 
		Request_GetADList request = new Request_GetADList(activity);
        // The Cid with the column-top position type asks the server for the ad slides at the top
        // of this column.
        request.Cid = columnInfo.Cid;
        request.Tp = Enums.PositionTypes_ColumnTopByCid;

        Gson toJson = new Gson();	  
        String requestStr =  toJson.toJson(request);  
        AjaxParams params = new AjaxParams();  
        params.put("req" ,  requestStr);
        
        FinalHttp fh = new FinalHttp();   
		fh.post(SysConstant.Url_GetADList, params, new AjaxCallBack<String>() {

			@Override
			public void onLoading(long count, long current){

			}
				
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg){
				new ToastUtils(activity).show(getString(R.string.net_error), Toast.LENGTH_LONG);
			}

			// The fragment is chosen only after the ad list arrives, so on failure or an empty
			// body the screen shows just the toast and an empty frame.
			@Override
			public void onSuccess(String t) { 
				Gson gson = new Gson();  
                Response_ADList adListResponse = gson.fromJson(t, Response_ADList.class);  
                if(adListResponse == null){
                	new ToastUtils(activity).show(getString(R.string.net_error), Toast.LENGTH_LONG);
                }else{
                	adList = adListResponse.ADList;
                	
                	checkToShowFragment();
                }
			}
		});
	}
	
	/**
	 * @param activity 调用的Activity
	 */
	public static void invoke(Activity activity, ArrayList<_AD> swtichPicList, _ColumnInfo columnInfo, String ParentCName){
		// The extras written here are read back in onCreate under the same BundleFlag keys.
		Intent intent = new Intent(activity, ColumnListActivity.class);
		intent.putExtra(BundleFlag.Parent_CName, ParentCName);
		
		// The column info and ad list travel as Serializable values, so both classes must stay
		// serializable for the launch to work.
		Bundle mBundle = new Bundle();
	    mBundle.putSerializable(BundleFlag.Column_Info, columnInfo);  
	    mBundle.putSerializable(BundleFlag.Switch_AD_List, swtichPicList); 
	    intent.putExtras(mBundle); 
	    
		activity.startActivity(intent);
	}
}
