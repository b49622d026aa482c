/*
 * Shows a web page in a WebView, with favourite and share buttons and a bottom bar for replies and
 * likes tied to the resource passed in the intent. onCreate reads the URL, title, column id and
 * optional _Res from the intent and loads the page with IMSI and client-flag query parameters.
 * When the resource has a Guid, it asks the server for the favourite state, and that reply also
 * fills responseInfo with the reply and like counts the bottom bar uses. Share builds its link
 * from the URL the WebView last finished loading. Back steps through WebView history before
 * finishing, and finish may relaunch SplashActivity.
 */
package com.nortedor.app110.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.nortedor.app110.BaseActionActivity;
import com.nortedor.app110.R;
import com.nortedor.app110.SplashActivity;
import com.nortedor.app110.common.CommonUtils;
import com.nortedor.app110.common.ToastUtils;
import com.nortedor.app110.request.model.Request_FavRes;
import com.nortedor.app110.response.model.Response_FavRes;
import com.nortedor.app110.response.model._Res;
import com.nortedor.app110.system.LocalConfigFile;
import com.nortedor.app110.system.SysConstant;
import com.nortedor.app110.view.InputReplyView;
import com.nortedor.app110.wxapi.OneKeyShareCallbackListener;
import com.nortedor.app110.system.BundleFlag;
import com.brinetec.lib.ShareView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 通用页面
 * 
 */
public class JumpToWapActivity extends BaseActionActivity {

	private WebView JumpWebView;
	private ProgressBar progressBar;
	private Activity activity;
	private String jumpWapUrl;

	// 评论内容框
	private InputReplyView inputReplyView;
	private ImageView FavBtn, shareBtn;
	/**
	 * Null when the intent has no Res_Info extra. When it is null or lacks a Guid, the favourite
	 * button is hidden, and share and the bottom bar are hidden as well.
	 */
	private _Res resInfo;
	/**
	 * shareTitle starts as the resource title and is replaced by any non-empty page title.
	 * shareUrl is set only when a page finishes loading.
	 */
	private String shareTitle, shareUrl, cid;
	/**
	 * Mirrors the favourite icon. It is set from the server's IsFav on each successful request and
	 * flipped at once on each click.
	 */
	private boolean curFavState;
	/**
	 * Null until a favourite request succeeds. The reply and like handlers parse its ReplyTimes
	 * and AgreeTimes strings.
	 */
	private Response_FavRes responseInfo;

	/*
	 * 取值定义： 0：查询 check 1：收藏 favourite 2：取消收藏 delete
	 */
	private final String FavAction_Check = "0";
	/**
	 * Sent as Tp, together with the check and delete codes, to the same favourite endpoint.
	 */
	private final String favAction_Add = "1";
	private final String FavAction_Delete = "2";

	/**
	 * progressBar is assigned before ShowWapContent so the progress handler finds it. FavBtn is
	 * found before setShareBtn, which may re-anchor it.
	 */
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.jump_to_wap_activity);
		activity = this;
		ShareSDK.initSDK(this);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// getExtras is null when the intent has no extras at all. invoke always adds some.
		jumpWapUrl = bundle.getString(BundleFlag.Jump_Wap_Url);
		cid = bundle.getString(BundleFlag.cid);
		Serializable resInfoSerializable = getIntent().getSerializableExtra(BundleFlag.Res_Info);
		if (resInfoSerializable != null)
			resInfo = (_Res) resInfoSerializable;

		// 标题栏
		((TextView) findViewById(R.id.tvTitle)).setText(bundle.getString(BundleFlag.Page_Title));

		progressBar = (ProgressBar) findViewById(R.id.DownloadProgress);

		ShowWapContent();

		setBackBtn();

		shareBtn = (ImageView) findViewById(R.id.ShareBtn);
		FavBtn = (ImageView) findViewById(R.id.FavBtn);
		// FavRequestAction reads resInfo.Guid, so it is only called once that Guid is known to be
		// non-empty.
		if (resInfo != null && resInfo.Guid != null && resInfo.Guid.length() != 0) {
			FavRequestAction(FavAction_Check);
			// 发送播放进度
			CommonUtils.sendPlaybackProgress(this, resInfo, null, null);
			shareTitle = resInfo.Title;
		} else {// 此界面，如果智能是纯页面文章，则去除收藏按钮
			FavBtn.setVisibility(View.GONE);
		}

		// 收藏按钮
		setFavBtn();

		// 分享按钮
		setShareBtn();

		// 底部跟帖工具栏
		setBottomActionBar();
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

	// 返回
	@Override
	public void finish() {
		// When the intent sets Back_To_HomePage, SplashActivity is launched before finishing, so
		// leaving this page opens the splash screen.
		if (getIntent() != null && getIntent().getBooleanExtra("Back_To_HomePage", false)) {
			Intent intent = new Intent(activity, SplashActivity.class);
			activity.startActivity(intent);
		}
		super.finish();
	}

	private void setBackBtn() {
		ImageView backBtn = (ImageView) activity.findViewById(R.id.ivLeftImage);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Same behaviour as the hardware back key in onKeyDown: go back in the page
				// history first, and finish only at its start.
				if (JumpWebView.canGoBack()) {// 网页能后退则后退
					JumpWebView.goBack();
				} else {
					finish();
				}
			}
		});
	}

	// 底部跟帖工具栏
	private void setBottomActionBar() {
		RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.BottomActionBarLayout);
		// Only hidden: the listeners below are still attached when the Guid or Cid is missing.
		if (resInfo == null || resInfo.Guid == null || resInfo.Guid.length() == 0 || resInfo.Cid == null || resInfo.Cid.length() == 0)
			layout.setVisibility(View.GONE);

		// 输入层
		RelativeLayout InputLayout = (RelativeLayout) activity.findViewById(R.id.InputLayout);
		InputLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// 评论内容框
				RelativeLayout parentLayout = (RelativeLayout) activity.findViewById(R.id.RelativeLayout01);
				inputReplyView = new InputReplyView(activity);
				inputReplyView.show(parentLayout, resInfo.Guid, resInfo.Title, "");

				inputReplyView.setOnSendSucessedListener(new InputReplyView.SendSucessedListener() {

					public void onSucess() {
						try {
							// Parses ReplyTimes, adds one and writes it back, so a later jump to
							// the reply list passes the new count, for example "12" becomes "13".
							// A null responseInfo or a non-numeric value is caught and leaves the
							// count as it was.
							int newNum = Integer.parseInt(responseInfo.ReplyTimes);
							newNum++;
							responseInfo.ReplyTimes = newNum + "";
							Button replyNumView = (Button) activity.findViewById(R.id.ReplyNumView);
							replyNumView.setText(responseInfo.ReplyTimes + "跟帖");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});

		// 跟帖数
		Button replyNumView = (Button) activity.findViewById(R.id.ReplyNumView);
		replyNumView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Falls back to "0" when no favourite reply has arrived yet.
				String replyNum = "0";
				if (responseInfo != null)
					replyNum = responseInfo.ReplyTimes;

				// 跳转到列表
				ReplyListActivity.invoke(activity, resInfo, replyNum);
			}
		});

		// up
		final Button upButton = (Button) activity.findViewById(R.id.UpBtn);
		// The first touch event shows a floating "+1", sends a request through AddReply with type
		// "1", and swaps in a listener that returns false, so this like is sent once per screen.
		// The label shows AgreeTimes plus one, for example "5" becomes "6赞", but responseInfo
		// itself is not updated.
		upButton.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				TextView textView = new TextView(activity);
				textView.setText("+1");
				textView.setTextColor(activity.getResources().getColor(R.color.red));
				RelativeLayout parentLayout = (RelativeLayout) activity.findViewById(R.id.RelativeLayout01);
				parentLayout.addView(textView);
				textView.startAnimation(CommonUtils.ActionBarAnimationSet(textView, event.getRawX(), event.getRawY()));
				// 置为顶的请求
				CommonUtils.AddReply(activity, "1", resInfo.Guid, "", resInfo.Title);

				upButton.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
				upButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_ding_2));
				try {
					int newNum = Integer.parseInt(responseInfo.AgreeTimes);
					newNum++;
					upButton.setText(newNum + "赞");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
	}

	// 收藏按钮
	private void setFavBtn() {
		FavBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The icon and state flip before the server answers. The reply to the add or
				// delete request then sets both again from the IsFav it returns.
				if (curFavState) {
					FavRequestAction(FavAction_Delete);
					FavBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.jiaruxuze));
					curFavState = false;
				} else {
					FavRequestAction(favAction_Add);
					FavBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.huangsexingxing));
					curFavState = true;
				}
			}
		});
	}

	// 分享按钮
	private void setShareBtn() {
		ImageView shareBtn = (ImageView) activity.findViewById(R.id.ShareBtn);
		// Sharing needs both the resource Cid and Guid. Without them the button is hidden and the
		// favourite button moves over.
		if (resInfo != null && resInfo.Cid != null && resInfo.Cid.length() != 0 && resInfo.Guid != null
				&& resInfo.Guid.length() != 0) {
			shareBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// shareUrl stays null until the first page finishes loading, so taps before
					// then do nothing.
					if (shareTitle != null && shareTitle.length() > 0 && shareUrl != null && shareUrl.length() > 0) {
						OneKeyShareCallbackListener callbackListener;

						// 从分享地址截取guid
						String shareGuid = "";
						// Takes the guid from the two known share URL forms. For the first prefix,
						// the text between the prefix and ".htm" is kept, so prefix + "abc.htm"
						// gives "abc". For the share page, the text after "guid=" up to any "&" is
						// kept, so "guid=abc&x=1" gives "abc". Any other URL falls back to the
						// resource Guid.
						if (shareUrl.startsWith("http://wap.example/") && shareUrl.indexOf(".htm") != -1) {
							shareGuid = shareUrl.replace("http://wap.example/", "");
							shareGuid = shareGuid.substring(0, shareGuid.indexOf(".htm"));
						} else if (shareUrl.startsWith("http://share.example/ShareHtml.aspx")) {
							shareGuid = shareUrl.substring(shareUrl.indexOf("guid=") + 5);
							if (shareGuid.indexOf("&") != -1)
								shareGuid = shareGuid.substring(0, shareGuid.indexOf("&"));
						} else {
							shareGuid = resInfo.Guid;
						}

						callbackListener = new OneKeyShareCallbackListener(activity, resInfo.Cid, shareGuid, "");

						ShareView shareView = new ShareView(activity);
						LocalConfigFile configFile = new LocalConfigFile(activity);
						// The link handed to the share view is always rebuilt from shareGuid,
						// whatever URL the WebView is showing.
						shareView.show("示例频道", shareTitle, configFile.config.appLogoUrlString,
								"http://share.example/ShareHtml.aspx?guid=" + shareGuid, callbackListener, "", "");
					}
				}
			});
		} else {
			shareBtn.setVisibility(View.GONE);
			// With share hidden, the favourite button is anchored to the right edge to take its
			// place.
			if (FavBtn != null) {// 排列在最右
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) FavBtn.getLayoutParams();
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				FavBtn.setLayoutParams(lp);
			}
		}
	}

	// 加载页面
	private void ShowWapContent() {

		// Reads jumpWapUrl from the intent, so that must be assigned before this runs.
		String imsi = CommonUtils.getPhoneIMSI(activity);

		JumpWebView = (WebView) activity.findViewById(R.id.JumpWebView);
		JumpWebView.getSettings().setJavaScriptEnabled(true);
		JumpWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// 附加IMSI和客户端标识参数
		String separator = "?";
		// The separator is "&" only when "?" appears after the first character. For example,
		// "page?a=1" gets "&IMSI=...", while "page" gets "?IMSI=...".
		if (jumpWapUrl.indexOf("?") > 0)
			separator = "&";

		JumpWebView.loadUrl(jumpWapUrl + separator + "IMSI=" + imsi + "&ClientFlag=110");
		JumpWebView.setWebViewClient(new reWebViewClient());

		JumpWebView.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int newProgress) {
				// Forwards the load percent to the handler as message 200.
				Message msg = new Message();
				msg.what = 200;
				msg.obj = newProgress;
				handler.sendMessage(msg);
			}

			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);

				// 记录分享标题
				if (title != null && title.length() > 0) {
					shareTitle = title;
				}
			}
		});

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				int progress = (Integer) msg.obj;
				progressBar.setProgress(progress);
				// The loading overlay is dropped at 80% instead of waiting for onPageFinished,
				// which hides it too.
				if (progress >= 80) {
					activity.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		/**
		 * 评论框隐藏
		 */
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && inputReplyView != null && inputReplyView.viewIsShowing()) {
			// Returning true here keeps the event from reaching onKeyDown, so this back press only
			// closes the input view.
			inputReplyView.removeInputLayout();
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Handles only back: it steps back in WebView history or finishes. Other keys return false
	 * without going to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			handled = true;
			if (JumpWebView.canGoBack()) {
				JumpWebView.goBack();
			} else {
				finish();
			}
			break;
		default:
			break;
		}
		return handled;
	}

	/**
	 * 收藏
	 * 
	 * @param actionType
	 */
	private void FavRequestAction(String actionType) {
		// Check, add and delete all use this one request; only Tp differs. The Guid comes from
		// resInfo, but the Cid is the intent's column id, not resInfo.Cid.
		Request_FavRes request = new Request_FavRes(activity);
		request.Guid = resInfo.Guid;
		request.Cid = cid;
		request.Tp = actionType;
		Gson gson = new Gson();
		String requestStr = gson.toJson(request);

		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);

		FinalHttp fh = new FinalHttp();

		fh.post(SysConstant.Url_FavRes, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String result) {

				Gson gson = new Gson();
				responseInfo = gson.fromJson(result, Response_FavRes.class);

				// A missing or empty IsFav counts as an error and shows the network toast, leaving
				// the icon and counts as they were.
				if (responseInfo != null && responseInfo.IsFav != null && responseInfo.IsFav.length() != 0) {// 获取信息成功
					if (responseInfo.IsFav.equals("1")) {
						FavBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.huangsexingxing));
						curFavState = true;
					} else {
						FavBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.jiaruxuze));
						curFavState = false;
					}

					Button replyNumView = (Button) activity.findViewById(R.id.ReplyNumView);
					replyNumView.setText(responseInfo.ReplyTimes + "跟帖");
					Button upButton = (Button) activity.findViewById(R.id.UpBtn);
					try {
						// A non-numeric AgreeTimes is swallowed, and the like label keeps its
						// layout text.
						int newNum = Integer.parseInt(responseInfo.AgreeTimes);
						upButton.setText(newNum + "赞");
					} catch (Exception e) {
					}
				} else {
					ToastUtils toastUtils = new ToastUtils(activity);
					toastUtils.show(getString(R.string.net_error), Toast.LENGTH_LONG);
				}
			}
		});
	}

	/**
	 * resInfo goes in a separate bundle merged into the extras. It may be null, which onCreate
	 * allows for.
	 */
	public static void invoke(Activity activity, String wapUrl, String title, _Res resInfo, String column_id) {
		Intent intent = new Intent(activity, JumpToWapActivity.class);
		intent.putExtra(BundleFlag.Jump_Wap_Url, wapUrl);
		intent.putExtra(BundleFlag.Page_Title, title);
		intent.putExtra(BundleFlag.cid, column_id);

		Bundle mBundle = new Bundle();
		mBundle.putSerializable(BundleFlag.Res_Info, resInfo);
		intent.putExtras(mBundle);

		activity.startActivity(intent);
	}

	/**
	 * 重写WebViewClient,否则跳转至手机浏览器
	 */
	private class reWebViewClient extends WebViewClient {
		/**
		 * Loads every link in this same WebView and returns true, so navigation stays inside the
		 * app.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			progressBar.setVisibility(View.GONE);
			View loadingView = activity.findViewById(R.id.loadingLayout);
			loadingView.setVisibility(View.GONE);

			// Records the URL the page finished on, after redirects, as the source for the share
			// guid.
			shareUrl = view.getUrl();
		}
	}

}
