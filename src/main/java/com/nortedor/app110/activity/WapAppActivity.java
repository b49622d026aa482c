/*
 * Shows a web page inside the app. invoke packs a title and URL into an Intent bundle, and
 * onCreate reads them, sets the title and loads the URL in a WebView with JavaScript on. Load
 * progress moves from WebChromeClient.onProgressChanged through a Handler message with what 200 to
 * the progress bar. reWebViewClient keeps clicked links inside the WebView and hides the progress
 * bar and loading layout when a page finishes. Page scripts can call a "javaclass" object whose
 * share method opens a ShareView. The back key walks back through web history before closing the
 * screen.
 */
package com.nortedor.app110.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortedor.app110.BaseActionActivity;
import com.nortedor.app110.R;
import com.nortedor.app110.system.LocalConfigFile;
import com.nortedor.app110.wxapi.OneKeyShareCallbackListener;
import com.nortedor.app110.system.BundleFlag;
import com.brinetec.lib.ShareView;
import com.umeng.analytics.MobclickAgent;

public class WapAppActivity extends BaseActionActivity {
	private Activity activity;
	private WebView JumpWebView;
	private String showUrl;
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newweibo);
		activity = this;

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Expects extras placed by invoke under BundleFlag.Jump_Wap_Url and BundleFlag.Page_Title.
		showUrl = bundle.getString(BundleFlag.Jump_Wap_Url);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		String title = bundle.getString(BundleFlag.Page_Title);
		tvTitle.setText(title);
		// Found before ShowWapContent because the progress handler and onPageFinished both use it.
		progressBar = (ProgressBar) findViewById(R.id.DownloadProgress);
		ShowWapContent();
		setBackBtn();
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

	/**
	 * Only what == 200 is handled, and its obj carries the boxed progress value sent from
	 * onProgressChanged; other codes are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 200:
					int progress = (Integer) msg.obj;
					progressBar.setProgress(progress);
					break;
				default:
					break;
				}
		};
	};

	private void setBackBtn() {
		ImageView backBtn = (ImageView) activity.findViewById(R.id.ivLeftImage);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void ShowWapContent() {
		JumpWebView = (WebView) activity.findViewById(R.id.newsWebView);
		JumpWebView.getSettings().setJavaScriptEnabled(true);
		JumpWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		JumpWebView.loadUrl(showUrl);
		JumpWebView.setWebViewClient(new reWebViewClient());
		JumpWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress is sent through the Handler using code 200, which must match the case
				// in handleMessage.
				Message msg = new Message();
				msg.what = 200;
				msg.obj = newProgress;
				handler.sendMessage(msg);
			}
		});
		// Script on the page can call javaclass.share(url, text); only methods annotated with
		// @JavascriptInterface are callable from JavaScript on API 17 and later.
		JumpWebView.addJavascriptInterface(new javascriptRunJavaClass(),"javaclass");
	}

	private class reWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every URL is loaded in this same WebView and true is returned, so links stay in the
			// app and not in an external browser.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Both views are hidden on the first finished page; nothing makes them visible again,
			// so later navigations show no loading indicator.
			progressBar.setVisibility(View.GONE);
			View loadingView = activity.findViewById(R.id.loadingLayout);
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Exposed to page scripts as "javaclass"; share builds a share dialog from page-supplied
	 * values.
	 */
	private final class javascriptRunJavaClass {
		@JavascriptInterface
		public void share(String url,String shareText) {
			LocalConfigFile configFile=new LocalConfigFile(activity);
			OneKeyShareCallbackListener callbackListener = new OneKeyShareCallbackListener(activity,"-1", "0", "com.nortedor.app110");  
		    ShareView shareView = new ShareView(activity);
		    // The title is fixed, the text and link come from the page script, the image is the
		    // app logo URL from LocalConfigFile, and the last two arguments are empty strings.
		    shareView.show("示例频道",
		    		shareText, 
		    		configFile.config.appLogoUrlString, 
		    		url,
		    		callbackListener,
		    		"",
		    		"");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here, either going back in web history or finishing;
		// other keys return false without calling super.
		boolean callSuccess = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (JumpWebView.canGoBack()){
				JumpWebView.goBack();
			} else {
				finish();
			}
			callSuccess = true;
			break;
		default:
			callSuccess = false;
		}
		return callSuccess;
	}
	
	
	/**
	 * Stores both strings with putSerializable; onCreate reads them back with getString, which
	 * works because the values are Strings.
	 */
	public static void invoke(Activity activity, String title, String jumpUrl) {
		Intent intent = new Intent(activity, WapAppActivity.class);

		Bundle mBundle = new Bundle();
		mBundle.putSerializable(BundleFlag.Page_Title, title);
		mBundle.putSerializable(BundleFlag.Jump_Wap_Url, jumpUrl);
		intent.putExtras(mBundle);
		activity.startActivity(intent);
	}
}
