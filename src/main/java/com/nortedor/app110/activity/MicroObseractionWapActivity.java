/*
 * Opens an item's web page in a WebView, adding the device IMSI and a client flag to the item's
 * URL. onCreate reads the page title and the serialised item from the intent; the item has to be
 * set before ShowWapContent reads its Url. Load progress from the WebChromeClient passes through
 * the Handler to the progress bar and hides the loading overlay at 80, and onPageFinished hides
 * both. Links tapped inside the page are handed to other apps rather than loaded here. The back
 * key and the title back button both step back through page history before finishing, and finish
 * can relaunch SplashActivity when the intent asks for it.
 */
package com.nortedor.app110.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortedor.app110.BaseActionActivity;
import com.nortedor.app110.R;
import com.nortedor.app110.SplashActivity;
import com.nortedor.app110.common.CommonUtils;
import com.nortedor.app110.response.model._MicroObservationRes;
import com.nortedor.app110.system.BundleFlag;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

/**
 * 微观察详情打开wap显示content&评论页
 *
 */
public class MicroObseractionWapActivity extends BaseActionActivity {

	/**
	 * Set in ShowWapContent and later used by both back handlers to check the page history.
	 */
	private WebView JumpWebView;
	private Activity activity;
	private ProgressBar progressBar;
	/**
	 * The item whose Url is shown; it stays null if the intent carries no Res_Info extra.
	 */
	private _MicroObservationRes resInfo;
	
	/**
	 * Created as a field initializer while the activity is built on the main thread, so
	 * handleMessage runs there and may touch views; progress arrives as what 200 with an Integer
	 * in obj.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 200:
					int progress = (Integer)msg.obj;
					progressBar.setProgress(progress);
					// The overlay goes before the page finishes: progress 85 hides it, while 60
					// leaves it; the bar itself is hidden only in onPageFinished.
					if(progress >= 80){
						activity.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
					}
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		//去标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.jump_to_wap_activity);
		activity = this;
		
		Intent intent = getIntent(); 
        Bundle bundle = intent.getExtras();
        // Read under the same Res_Info key that invoke uses when it puts the item into the extras
        // bundle.
        Serializable resInfoSerializable = getIntent().getSerializableExtra(BundleFlag.Res_Info);
        if (resInfoSerializable != null) {
        	resInfo = (_MicroObservationRes)resInfoSerializable;
        }
        ((TextView)findViewById(R.id.tvTitle)).setText(bundle.getString(BundleFlag.Page_Title));
		
		progressBar = (ProgressBar) findViewById(R.id.DownloadProgress);
		
		// Runs after resInfo and progressBar are set, because it reads the Url and its callbacks
		// drive the bar.
		ShowWapContent();
		setBackBtn();
		
		//去掉底部快捷导航条分享收藏按钮等
		findViewById(R.id.BottomActionBarLayout).setVisibility(View.GONE);
		findViewById(R.id.ShareBtn).setVisibility(View.GONE);
		findViewById(R.id.FavBtn).setVisibility(View.GONE);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	/**
	 * Both back paths end here; when the intent has Back_To_HomePage set to true, SplashActivity
	 * is started before this page closes.
	 */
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
	 * 标题栏返回按钮
	 * @return void
	 */
	private void setBackBtn()
	{
		ImageView backBtn = (ImageView)activity.findViewById(R.id.ivLeftImage);
		backBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Steps back through the WebView's own history first and closes the page only once
				// there is nothing left.
				if (JumpWebView.canGoBack()) {
					JumpWebView.goBack();
				} else {
					finish();
				}
			}
		});
	}
	
	/**
	 * 显示跳转到的wap页面（IMSI一定要传过去）
	 */
	private void ShowWapContent() {
		// The IMSI from CommonUtils is added as a query parameter on the loaded URL.
		String curUserIMSI = CommonUtils.getPhoneIMSI(activity);
		
		JumpWebView = (WebView) activity.findViewById(R.id.JumpWebView);
        JumpWebView.getSettings().setJavaScriptEnabled(true);
        JumpWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        
        String seprator = resInfo.Url.indexOf("?")>0 ? "&" : "?";
		JumpWebView.loadUrl(resInfo.Url + seprator + "IMSI=" + curUserIMSI + "&ClientFlag=110");
		
		JumpWebView.setWebViewClient(new reWebViewClient());
		JumpWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress goes through the Handler as message 200 rather than updating the bar
				// directly from this callback.
				Message msg = new Message();
				msg.what = 200;
				msg.obj = newProgress;
				handler.sendMessage(msg);
			}
		});
	}
		
	/**
	 * Each navigation from inside the page becomes an ACTION_VIEW intent, and returning true stops
	 * the WebView from loading it; if no app can open it, the exception is swallowed and the tap
	 * does nothing.
	 */
	private class reWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				startActivity(it);
			} catch (ActivityNotFoundException e) {
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Hides the progress bar and the loading overlay once the page is done, whatever
			// progress value was last reported.
			progressBar.setVisibility(View.GONE);
			View loadingView = activity.findViewById(R.id.loadingLayout);
			loadingView.setVisibility(View.GONE);
		}
	}
		
	/**
	 * Only the back key is handled, with the same history-first rule as the title button; every
	 * other key returns false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (JumpWebView.canGoBack()) {
				JumpWebView.goBack();
			} else {
				finish();
			}
			
			handled = true;
		} 
		
		return handled;
	}
	
	/**
	 * @param activity
	 * @param topTitle
	 * @param resInfo
	 * @return void
	 */
	public static void invoke(Activity activity,
						String topTitle,
						_MicroObservationRes resInfo) {
		
		// The title goes in as a plain extra and the item as a Serializable in a bundle, matching
		// the keys onCreate reads.
		Intent intent = new Intent(activity, MicroObseractionWapActivity.class);
		intent.putExtra(BundleFlag.Page_Title, topTitle);
		Bundle mBundle = new Bundle();
        mBundle.putSerializable(BundleFlag.Res_Info, resInfo);
        intent.putExtras(mBundle);
		activity.startActivity(intent);
	}
}
