/*
 * Runs the app's launch screen: it shows a welcome image cached by an earlier run, restarts a push
 * service, then runs a request chain (location lookup, login/update check, optional upgrade
 * dialog, first page of the index) before opening MainActivity and closing itself. The fields
 * filled from the login response (updateInfo, welcomeInfo, Response_LoginInfo) are read by later
 * steps, so those steps run only from inside the login success callback. If the device is offline
 * at start, a broadcast receiver waits for a network change and openedNetworkHandler starts the
 * chain once.
 */
package com.nortedor.app110;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nortedor.app110.common.CommonUtils;
import com.nortedor.app110.common.NetworkHelper;
import com.nortedor.app110.common.ToastUtils;
import com.nortedor.app110.dbHelper.DBAdapter;
import com.nortedor.app110.request.model.Request_Index;
import com.nortedor.app110.request.model.Request_LoginInfo;
import com.nortedor.app110.response.model.Response_Index;
import com.nortedor.app110.response.model.Response_Login;
import com.nortedor.app110.response.model._AD;
import com.nortedor.app110.response.model._AppInfo;
import com.nortedor.app110.response.model._LoginInfo;
import com.nortedor.app110.response.model._UpdateInfo;
import com.nortedor.app110.response.model._WelcomeInfo;
import com.nortedor.app110.system.LocalConfigFile;
import com.nortedor.app110.system.SysConstant;
import com.nortedor.app110.view.UpdateDialogView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.bitmap.download.SimpleDownloader;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.elderen.common.ServiceManager;

/**
 * 启动图
 */
public class SplashActivity extends Activity {
	/**
	 * Set to this in onCreate before any callback, handler or thread reads it.
	 */
	private Activity activity;
	private _UpdateInfo updateInfo;
	private _LoginInfo loginInfo;
	private _WelcomeInfo welcomeInfo;
	private ArrayList<_AD> leftADList;
	/**
	 * Path in the cache directory; it stays null if getCanonicalPath throws.
	 */
	private String welcomeImgFilePath;
	/**
	 * Kept after the login call so it can be handed to MainActivity together with the index
	 * response.
	 */
	private Response_Login Response_LoginInfo;
	/**
	 * Non-null only while the activity is waiting for the network; the handler treats null as
	 * already handled.
	 */
	private NetworkChangedBroadcast networkChangedBroadcast;
	/**
	 * Created while the activity is built on the main thread, so messages sent from the receiver's
	 * background thread run on the UI thread.
	 */
	Handler openedNetworkHandler = new Handler() {
		public void handleMessage(Message msg) {
			// only the first message after the network returns goes on; later ones find no receiver
			if (networkChangedBroadcast != null && CommonUtils.isNetworkConnected(activity)) {
				new ToastUtils(activity).show("网络连接成功，开始加载数据", Toast.LENGTH_SHORT);
				// The chain is started first, then the receiver is dropped and the field cleared
				// so no second start can happen.
				getLocationInfo_CheckUpdateInfo();
				try {
					activity.unregisterReceiver(networkChangedBroadcast);
				} catch (Exception e) {
				}
				networkChangedBroadcast = null;
			}

		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content view is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// From API 9 on, disk and network work on the main thread is logged, and leaked SQLite
		// objects are logged and then kill the process.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
					.detectNetwork().penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog()
					.penaltyDeath().build());
		}
		setContentView(R.layout.splash);
		CommonUtils.checkIsNeedToClearVitamioDate(this);
		ShareSDK.initSDK(this);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		activity = this;
		// Failures of the push service are only logged, so the splash goes on without it.
		try {
			ServiceManager serviceManager = new ServiceManager(this);
			serviceManager.setNotificationIcon(R.drawable.logo);
			serviceManager.stopService();
			serviceManager.startService();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// If getCanonicalPath throws, the rest of this block is skipped, including the network
			// check, and no request is made.
			welcomeImgFilePath = activity.getCacheDir().getCanonicalPath() + "/TodayImg.png";
			showTodayPic();
			CommonUtils.checkNeedCreatIcon(this);
			// When online, the chain starts at once; otherwise NetworkHelper registers the
			// receiver, which will later wake the handler.
			if (CommonUtils.isNetworkConnected(this)) {
				getLocationInfo_CheckUpdateInfo();
			} else {
				IntentFilter mIntentFilter = new IntentFilter();
				networkChangedBroadcast = new NetworkChangedBroadcast();
				NetworkHelper networkHelper = new NetworkHelper();
				networkHelper.setNetConnection(this, mIntentFilter, networkChangedBroadcast);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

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
	 * The login/update request waits for the location lookup's onFinished callback, so it never
	 * runs before the lookup is done.
	 */
	private void getLocationInfo_CheckUpdateInfo() {
		GetLocationInfo getLocationInfo = new GetLocationInfo(activity);
		getLocationInfo.setOnLocationFinished(new GetLocationInfo.OnLocationFinished() {

			@Override
			public void onFinished() {
				getUpdateData();
			}
		});
		getLocationInfo.start();
	}

	/**
	 * 加载欢迎页广告背景图
	 */
	private void showTodayPic() {
		// Only an image saved by an earlier run is shown; with no file, the layout keeps its
		// default background, and errors are logged.
		try {
			File imgFile = new File(welcomeImgFilePath);
			if (imgFile.exists()) {
				Drawable drawable = Drawable.createFromPath(welcomeImgFilePath);
				RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.rel_splash);
				layout.setBackgroundDrawable(drawable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检测升级信息
	 */
	public void getUpdateData() {
		// The request object is turned into JSON and posted as the single form field "req", the
		// same way getIndexData does it.
		Request_LoginInfo request = new Request_LoginInfo(activity);
		Gson toJson = new Gson();
		String requestStr = toJson.toJson(request);
		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);
		FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_Login, params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// On failure the chain stops here: the splash stays open with only a toast.
				new ToastUtils(activity).show(getString(R.string.net_error), Toast.LENGTH_LONG);
				Log.e("getUpdateData", errorNo + "    ：    " + strMsg);
			}

			@Override
			public void onSuccess(String t) {
				Gson gson = new Gson();
				try {
					// Malformed JSON is handled like an empty body; both lead to the error dialog
					// that closes the activity.
					Response_LoginInfo = gson.fromJson(t, Response_Login.class);
				} catch (JsonSyntaxException e) {
					Response_LoginInfo = null;
				}
				if (Response_LoginInfo == null) {
					popMsgBox(getString(R.string.net_error), true);
				} else {
					updateInfo = Response_LoginInfo.UpdateInfo;
					leftADList = Response_LoginInfo.ADList;
					welcomeInfo = Response_LoginInfo.WelcomeInfo;
					// With no welcome info, the cached image is deleted, so the next launch shows
					// the default background.
					if (welcomeInfo == null) {
						try {
							CommonUtils.deleteFile(welcomeImgFilePath);
						} catch (Exception e) {
						}
					}
					loginInfo = Response_LoginInfo.LoginInfo;
					// The phone number is stored only when IMSI is present and Tel is non-empty.
					if (loginInfo != null && loginInfo.IMSI != null && loginInfo.Tel != null && loginInfo.Tel.length() > 0) {
						saveUserTel(loginInfo.Tel);
					}
					// The config is loaded once, the nickname and app info are written into it,
					// and a single save persists both.
					LocalConfigFile localConfigFile = new LocalConfigFile(activity);
					if (loginInfo != null && loginInfo.Nickname != null && loginInfo.Nickname.length() > 0) {
						localConfigFile.config.UserNickname = loginInfo.Nickname;
					}
					if (Response_LoginInfo.AppInfo != null) {
						saveAppInfoToLoaclConfig(Response_LoginInfo.AppInfo, localConfigFile);
					}
					localConfigFile.save();
					// With no newer version, the index is loaded. With a newer version and a
					// mounted SD card, the upgrade dialog is shown. Without an SD card, a forced
					// update shows a dialog that ends the activity, while an optional one shows a
					// notice and goes on to the index.
					if (updateInfo != null && updateInfo.SoftVersion != null && updateInfo.SoftVersion.length() > 0
							&& CommonUtils.CheckHasNewVersion(activity, updateInfo.SoftVersion)) {
						boolean isMustUpdate = CommonUtils.CheckMustUpdate(activity, updateInfo.SoftVersion);
						if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 没插入SD卡
							if (isMustUpdate) {
								popMsgBox("软件有新版本，但您的手机没有插入SD卡，这将导致无法进行升级。", true);
							} else {
								popMsgBox("软件有新版本，但您的手机没有插入SD卡，这将导致无法进行升级。", false);
								getIndexData();
							}
						} else {
							showUpdateInfo(isMustUpdate);
						}
					} else {
						getIndexData();
					}
				}

			}
		});
	}

	/**
	 * Only non-null fields are copied, so a null in the response keeps the previously stored
	 * value.
	 */
	private void saveAppInfoToLoaclConfig(_AppInfo appInfo, LocalConfigFile localConfigFile) {
		if (appInfo.Description != null) {
			localConfigFile.config.appDescription = appInfo.Description;

		}
		if (appInfo.LogoUrl != null) {
			localConfigFile.config.appLogoUrlString = appInfo.LogoUrl;

		}
		if (appInfo.MicroblogUrl != null) {
			localConfigFile.config.microblogUrl = appInfo.MicroblogUrl;

		}
		if (appInfo.ShareWords != null) {
			localConfigFile.config.shareWords = appInfo.ShareWords;

		}
	}

	private void popMsgBox(String msg, final boolean finishActivity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both branches dismiss the dialog; only the finishing variant also closes the
				// splash.
				if (finishActivity) {
					dialog.dismiss();
					finish();
				} else {
					dialog.dismiss();
				}

			}
		});
		builder.show();
	}

	/**
	 * 确定升级，则弹出升级视图
	 * 
	 * @param isMustUpdate
	 *            是否必须升级
	 */
	private void showUpdateInfo(boolean isMustUpdate) {
		// The overridden hooks close the splash once a download finishes, or go on to the index
		// when the user quits the dialog.
		UpdateDialogView updateDialogView = new UpdateDialogView(activity, updateInfo, isMustUpdate) {

			@Override
			protected void SetOnDownloadFinished() {
				super.SetOnDownloadFinished();
				activity.finish();
			}

			@Override
			protected void SetOnQuit() {
				super.SetOnQuit();
				getIndexData();
			}

		};
		try {
			updateDialogView.showView();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 进入首页
	 */
	private void getIndexData() {
		// Asks for the first page with ten items: PIndex "0", PSize "10".
		Request_Index request = new Request_Index(activity);
		request.PIndex = "0";
		request.PSize = "10";
		Gson toJson = new Gson();
		String requestStr = toJson.toJson(request);
		AjaxParams params = new AjaxParams();
		params.put("req", requestStr);
		FinalHttp fh = new FinalHttp();
		fh.post(SysConstant.Url_Index, params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				new ToastUtils(activity).show(getString(R.string.net_error), Toast.LENGTH_LONG);
				Log.e("getIndexData", errorNo + "    ：    " + strMsg);
			}

			@Override
			public void onSuccess(String response) {
				// Any exception here is only logged, which leaves the splash open without going
				// further.
				try {
					Gson gson = new Gson();
					Response_Index Response_IndexInfo = gson.fromJson(response, Response_Index.class);
					if (Response_IndexInfo == null) {
						popMsgBox(getString(R.string.net_error), true);
					} else {
						// The download starts before the splash finishes; the image it saves is
						// shown on the next launch, not this one.
						downloadWelcomeImage();
						MainActivity.invoke(activity, Response_LoginInfo, Response_IndexInfo);
						finish();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * 保存用户的Tel
	 */
	private void saveUserTel(String userTel) {
		DBAdapter dbAdapter = DBAdapter.getInstance(activity);
		dbAdapter.insertUserInfo(userTel);
	}

	private void downloadWelcomeImage() {
		// Runs on its own thread, because StrictMode flags network and disk work on the main
		// thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					File imgfile = new File(welcomeImgFilePath);
					if (imgfile != null && imgfile.exists()) {
						// The old image is deleted before downloading, so a failed download leaves
						// no image for the next launch.
						CommonUtils.deleteFile(welcomeImgFilePath);
					}
					SimpleDownloader simpleDownloader = new SimpleDownloader();
					byte[] iconByte = simpleDownloader.download(welcomeInfo.Url);
					saveByte(iconByte, imgfile);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 把获取到的二进制数据保存到文件
	 */
	private void saveByte(byte[] data, File imagefile) {
		// Null data writes nothing. On an IOException the partial file is deleted. The close in
		// finally also runs after a successful close, and closing a FileOutputStream twice does
		// nothing.
		if (data != null) {
			FileOutputStream fos = null;
			try {
				if (!imagefile.exists()) {
					imagefile.createNewFile();
				}
				fos = new FileOutputStream(imagefile);
				fos.write(data);
				fos.flush();
				fos.close();
			} catch (IOException e) {
				if (imagefile.exists()) {
					imagefile.delete();
				}
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Time of the last back press that showed the exit toast; at 0, the first press always shows
	 * the toast.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at 10000 ms shows the toast and stores 10000. A press at 11500 ms
			// (difference 1500, not above 2000) finishes the activity. A press at 12500 ms instead
			// (difference 2500) shows the toast again and stores the new time.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(activity, "再按一次退出白银手机台", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				return true;
			}
		}
		return false;
	}

	/**
	 * 内部广播接收消息
	 */
	private class NetworkChangedBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, final Intent intent) {
			// A data-state change wakes the handler at once. A Wi-Fi state change waits six
			// seconds on a separate thread first. In both cases the handler re-checks connectivity
			// before doing anything.
			String action = intent.getAction();
			if (action.equals("android.intent.action.ANY_DATA_STATE")) {
				openedNetworkHandler.sendEmptyMessage(0);
			} else if (action.equals("android.net.wifi.WIFI_STATE_CHANGED")) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(6000);
						} catch (Exception e) {
						}
						openedNetworkHandler.sendEmptyMessage(0);
					}
				}).start();

			}
		}
	}
}
