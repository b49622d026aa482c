/*
 * Displays a web page for an opinion item in a WebView. The launch extras give the URL, title, cid
 * and an optional _Res. The URL gets IMSI and ClientFlag query parameters before loading. The
 * WebChromeClient forwards load progress through a Handler, which advances the progress bar and
 * hides the loading overlay at 80 percent; a finished page hides both. The back icon and the back
 * key step through the WebView history before closing the page. The bottom action bar and the
 * share and favorite buttons are hidden.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.nortedor.app110.BaseActionActivity;
import com.nortedor.app110.R;
import com.nortedor.app110.SplashActivity;
import com.nortedor.app110.common.CommonUtils;
import com.nortedor.app110.response.model._Res;
import com.nortedor.app110.system.BundleFlag;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

/**
 * 点击舆情段子跳转 wap内容
 * 
 */
public class OpinionWapActivity extends BaseActionActivity {
    private Activity activity;
    private _Res resInfo;
    private String cid;
    private WebView JumpWebView;
    private String jumpWapUrl;
    private ProgressBar progressBar;
    /**
     * Handles only messages with what == 200, whose obj holds the load percent as an Integer;
     * other codes are ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    int progress = (Integer) msg.obj;
                    progressBar.setProgress(progress);
                    if (progress >= 80) { // 加载进度达到80时隐藏加载界面
                        activity.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
                    }
                    break;
            }
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jump_to_wap_activity);
        activity = this;

        ShareSDK.initSDK(this);

        Intent intent = getIntent();
        // When the page is started through invoke, the extras always hold the URL, title, cid and
        // _Res keys read below.
        Bundle bundle = intent.getExtras();
        jumpWapUrl = bundle.getString(BundleFlag.Jump_Wap_Url);
        cid = bundle.getString(BundleFlag.cid);

        Serializable resInfoSerializable = getIntent().getSerializableExtra(BundleFlag.Res_Info);
        if (resInfoSerializable != null) {
            resInfo = (_Res) resInfoSerializable;
        }

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(bundle.getString(BundleFlag.Page_Title));

        progressBar = (ProgressBar) findViewById(R.id.DownloadProgress);

        ShowWapContent();
        setBackBtn();

        // A progress report is sent only for a _Res whose Guid is non-empty.
        if (resInfo != null) {
            if (resInfo.Guid != null && resInfo.Guid.length() != 0) {
                CommonUtils.sendPlaybackProgress(this, resInfo, null, null);
            }
        }

        findViewById(R.id.BottomActionBarLayout).setVisibility(View.GONE);
        findViewById(R.id.ShareBtn).setVisibility(View.GONE);
        findViewById(R.id.FavBtn).setVisibility(View.GONE);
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
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra("Back_To_HomePage", false)) {
                Intent intent = new Intent(activity, SplashActivity.class);
                activity.startActivity(intent);
            }
        }

        super.finish();
    }

    /**
     * Keeps link navigation inside this WebView and hides the progress and loading views once a
     * page finishes.
     */
    private class reWebViewClient extends WebViewClient {

        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            view.loadUrl(url); // 当打开新链接时，使用当前的 WebView，
            // Returning true marks the URL as handled, because it was already loaded just above.
            return true;
        }

        public void onPageStarted(WebView view, String url, Bitmap pic) {

            super.onPageStarted(view, url, pic);

        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the bar even if progress messages never reached 80.
            progressBar.setVisibility(View.GONE);
            View loadingView = activity.findViewById(R.id.loadingLayout);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置返回图标点击事件
     */
    private void setBackBtn() {
        ImageView backBtn = (ImageView) activity.findViewById(R.id.ivLeftImage);
        backBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Steps back through pages visited in this WebView, and only closes the page when
                // there is no history left.
                if (JumpWebView.canGoBack()) {
                    JumpWebView.goBack();// 返回前一个页面
                } else {
                    finish();
                }
            }
        });

    }

    /**
     * Needs jumpWapUrl set by onCreate; it builds the final URL and attaches the page and progress
     * clients to the view.
     */
    private void ShowWapContent() {
        String imsi = CommonUtils.getPhoneIMSI(activity);
        JumpWebView = (WebView) activity.findViewById(R.id.JumpWebView);

        JumpWebView.getSettings().setJavaScriptEnabled(true);
        JumpWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // For "page?x=1" the index of "?" is 4, so "&" is used; for "page" it is -1, so "?" starts
        // the query.
        String separator = jumpWapUrl.indexOf("?") > 0 ? "&" : "?";
        JumpWebView.loadUrl(jumpWapUrl + separator + "IMSI=" + imsi + "&ClientFlag=110");

        JumpWebView.setWebViewClient(new reWebViewClient()); // 跳转链接时使用WebView组件显示，而不会打开系统自带流量器
        // 设置进度条
        JumpWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 更新进度条
                Message msg = new Message();
                // Each progress change is wrapped in a what=200 message for the handler above.
                msg.what = 200;
                msg.obj = newProgress;
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same history-first behavior as the back icon; the back key is always consumed, and
            // other keys return false.
            if (JumpWebView.canGoBack()) {
                JumpWebView.goBack();// 返回前一个页面
            } else {
                finish();
            }
            return true;

        }
        return false;
    }

    /**
     * Puts the URL, title and cid as string extras and the _Res as a Serializable extra, matching
     * the keys onCreate reads; a null resInfo means no progress report is sent.
     */
    public static void invoke(Activity activity, String wapUrl, String title, _Res resInfo, String cid) {
        Intent intent = new Intent(activity, OpinionWapActivity.class);
        intent.putExtra(BundleFlag.Jump_Wap_Url, wapUrl);
        intent.putExtra(BundleFlag.Page_Title, title);
        intent.putExtra(BundleFlag.cid, cid);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable(BundleFlag.Res_Info, resInfo);
        intent.putExtras(mBundle);
        activity.startActivity(intent);

    }

}
