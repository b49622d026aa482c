/*
 * Shows a full-screen list of apps fetched from the server. onCreate inflates the layout, wires
 * the back image to finish(), and posts a JSON-serialized Request_GetApps as the "req" form field.
 * On success, the parsed AppList backs a new AppList_Adapter and the loading layout is hidden. On
 * failure or an empty body, a network-error toast is shown instead. finish() stops the adapter's
 * download handlers before closing, and onPause/onResume report page timing to the Umeng analytics
 * SDK.
 */
package com.nortedor.app110.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nortedor.app110.R;
import com.nortedor.app110.adapter.AppList_Adapter;
import com.nortedor.app110.common.ToastUtils;
import com.nortedor.app110.request.model.Request_GetApps;
import com.nortedor.app110.response.model.Response_GetApp;
import com.nortedor.app110.response.model._GetApps;
import com.nortedor.app110.system.SysConstant;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AppShareActivity extends Activity {

	private Activity activity;
	private AppList_Adapter appListAdapter;
	private ListView listView;
	private ArrayList<_GetApps> appsList; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content; calling this
		// afterwards makes Android throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appshare); 
		
		// Kept as a field so the anonymous click and HTTP callbacks can reach the Activity.
		activity = this; 
		listView = (ListView)findViewById(R.id.appsharelistview);
		setBackBtn();
		
		getAppList();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	    MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	    MobclickAgent.onResume(this); 
	}
	 
	@Override
	public void finish() {
		// The adapter exists only after a successful response, so it is still null if the user
		// leaves before the reply or after a failure.
		if(appListAdapter != null){
			appListAdapter.stopAllDownloadHandler();
		}
		super.finish();
	}

	private void setBackBtn(){
		ImageView backBtn = (ImageView)activity.findViewById(R.id.ivLeftImage);
		backBtn.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getAppList() {
		Request_GetApps request = new Request_GetApps(activity);
		
        Gson toJson = new Gson();	  
        String requestStr =  toJson.toJson(request);  
        AjaxParams params = new AjaxParams();  
        // The server reads the whole request as one JSON string under the "req" key.
        params.put("req" ,  requestStr);
        
        FinalHttp fh = new FinalHttp();   
		fh.post(SysConstant.Url_GetApps, params, new AjaxCallBack<String>() { 
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg){
				new ToastUtils(activity).show(getString(R.string.net_error), Toast.LENGTH_LONG);
			}

			@Override
			public void onSuccess(String t) { 
				Gson gson = new Gson();  
				// Gson returns null for an empty body, which the branch below turns into the same
				// error toast as a failed request.
				final Response_GetApp Response_Info = gson.fromJson(t, Response_GetApp.class);  
                if(Response_Info == null){
                	new ToastUtils(activity).show(getString(R.string.net_error), Toast.LENGTH_LONG);
                }else{
                	appsList = Response_Info.AppList;  
                	 
                	// The loading overlay is hidden only on success; on either error path it stays
                	// visible behind the toast.
                	activity.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
                	
        			appListAdapter = new AppList_Adapter(activity, appsList);
        			listView.setAdapter(appListAdapter);  
                }
			}
		});
	}
	
	/**
	 * Callers start this screen through this helper; it needs no extras.
	 */
	public static void invoke(Activity activity){
		Intent intent = new Intent(activity, AppShareActivity.class);
		activity.startActivity(intent);
	}
	
}
