/*
 * Starts the app through SplashActivity under different conditions and checks the province lookup,
 * the no-network dialog, the handling of an unreadable first login and the update dialog. The
 * province result is cached in a file beside the app's files directory. startWithCache seeds that
 * file and returns how many GetProvinceCode lookups one start made. startOffline saves the active
 * network before clearing it on the ConnectivityManager shadow, so a test can restore it later.
 * The update tests mount external storage so that the splash shows the update dialog rather than a
 * message.
 */
package com.nortedor.app110;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nortedor.app110.common.CommonUtils;
import com.nortedor.app110.response.model._UpdateInfo;
import com.nortedor.app110.view.UpdateDialogView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Splash screen: province lookup, start without network, update at start. */
public class SplashTest extends AppTestBase {

	private static String provinceFile() {
		// The file sits in the parent of getFilesDir(), the app's data directory, not inside
		// files/.
		return RuntimeEnvironment.getApplication().getFilesDir().getParent() + "/ProvinceCode";
	}

	private static int count(String endpoint) {
		return server.backend.getRequests(endpoint).size();
	}

	private static String lastField(String endpoint, String field) {
		JsonObject last = server.backend.getRequests(endpoint).get(count(endpoint) - 1);
		// Returns null when the last request lacks the field.
		return last.has(field) ? last.get(field).getAsString() : null;
	}

	/** Starts the app with the given ProvinceCode file content (null: none) and returns the lookups made. */
	private static int startWithCache(String cached) {
		if (cached != null)
			CommonUtils.saveFileInFullPath(provinceFile(), cached);
		int before = count("GetProvinceCode");
		startApp();
		// Works from a difference, so lookups made by earlier starts in the same test do not
		// count.
		return count("GetProvinceCode") - before;
	}

	@Test
	public void startWithoutCacheLocatesAndSendsTheCode() {
		assertFalse(new File(provinceFile()).exists());
		// Without a cache, the app looks the province up once, saves "110:620400", and sends the
		// part after the colon as ProvinceCode in its Index request.
		assertEquals(1, startWithCache(null));
		assertEquals("甘肃省", lastField("GetProvinceCode", "Province"));
		assertEquals("白银市", lastField("GetProvinceCode", "City"));
		assertEquals("110:620400", CommonUtils.ReadFileByFullPathName(provinceFile()));
		assertEquals("620400", lastField("Index", "ProvinceCode"));
		// the storage is not mounted here, so the newer version is only announced
		assertEquals("软件有新版本，但您的手机没有插入SD卡，这将导致无法进行升级。",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void provinceCacheIsUsedOnlyWhenItIsTheAppsOwn() {
		// "110:999999" is accepted as it is: no lookup, and its code is sent. A different first
		// part (120) or an extra field ("110:1:2") makes the app look the province up again and
		// overwrite the file.
		assertEquals(0, startWithCache("110:999999"));
		assertEquals("999999", lastField("Index", "ProvinceCode"));
		assertEquals(1, startWithCache("120:999999"));
		assertEquals("110:620400", CommonUtils.ReadFileByFullPathName(provinceFile()));
		assertEquals(1, startWithCache("110:1:2"));
	}

	private static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** Builds the splash screen with no network; the network dialog shows. */
	private static Activity startOffline(NetworkInfo[] saved) {
		// Keeps the active network before clearing it, so the test can restore it after handling
		// the dialog.
		saved[0] = connectivity().getActiveNetworkInfo();
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("您的网络连接不可用，是否马上设置?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		return splash;
	}

	private static void press(int button) {
		// The buttons are found by id inside the dialog's own layout.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
	}

	private static boolean registered(String action) {
		// True if any registered receiver's filter has the action, which shows whether the app
		// registered for a broadcast or later dropped it.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (w.getIntentFilter().hasAction(action))
				return true;
		return false;
	}

	@Test
	public void startWithoutNetworkGoesOnOnceConnected() {
		NetworkInfo[] saved = new NetworkInfo[1];
		startOffline(saved);
		press(R.id.btn_newtwork_cell);
		// Choosing mobile data registers a receiver for data-state broadcasts.
		assertTrue(registered("android.intent.action.ANY_DATA_STATE"));
		int logins = count("LoginNew");
		// The network is restored before the broadcasts arrive.
		shadowOf(connectivity()).setActiveNetworkInfo(saved[0]);
		// two network broadcasts arrive; the app goes on once
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.ANY_DATA_STATE"));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.ANY_DATA_STATE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络连接成功，开始加载数据", ShadowToast.getTextOfLatestToast());
		follow(MainActivity.class);
		settle(1000);
		// Exactly one more LoginNew, no second started activity, and the receiver gone: the
		// duplicate broadcast had no effect.
		assertEquals(logins + 1, count("LoginNew"));
		assertNull(nextStarted());
		assertFalse(registered("android.intent.action.ANY_DATA_STATE"));
	}

	@Test
	public void unreadableLoginAnswerShowsTheNetworkError() throws Exception {
		CommonUtils.saveFileInFullPath(provinceFile(), "110:620400");
		// An HTML body instead of JSON. The province file is written first, so this start needs no
		// province lookup.
		answerAllWith(200, "<html>error</html>");
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitFor("the error box", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void networkDialogWifiSettingsAndCancel() {
		NetworkInfo[] saved = new NetworkInfo[1];
		startOffline(saved);
		// Wi-Fi registers a receiver for Wi-Fi state changes and closes the dialog. Settings
		// starts the system settings screen, and cancel closes the dialog and finishes the splash.
		press(R.id.btn_newtwork_wifi);
		assertTrue(registered("android.net.wifi.WIFI_STATE_CHANGED"));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		startOffline(saved);
		press(R.id.btn_action_setting);
		assertEquals(Settings.ACTION_SETTINGS, nextStarted().getAction());

		Activity splash = startOffline(saved);
		press(R.id.btn_action_cancel);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(splash.isFinishing());
	}

	/** Starts with the storage mounted and returns the update dialog once its size shows. */
	private static Dialog startWithUpdate() {
		// Mounted storage lets the newer version open the update dialog instead of the no-SD-card
		// message.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Waits for the file size text, not just the dialog, so the size assertion below sees the
		// filled-in value.
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.FileSizeView) != null
				&& ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.FileSizeView)).length() > 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("1. 新增微观察功能\n2. 优化视频播放\n3. 修复已知问题",
				((TextView) dialog.findViewById(R.id.UpdateContentView)).getText().toString());
		assertEquals("200.0KB", ((TextView) dialog.findViewById(R.id.FileSizeView)).getText().toString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.QuitBtn).getVisibility());
		return dialog;
	}

	@Test
	public void updateDownloadsThePackageAndAsksToInstallIt() {
		Dialog dialog = startWithUpdate();
		Button download = (Button) dialog.findViewById(R.id.SubmitBtn);
		download.performClick();
		// Clicking changes the button label and shows the progress bar. The download ends in an
		// ACTION_VIEW intent for the package file, whose length must equal StubServer.APK_SIZE.
		assertEquals("正在下载", download.getText().toString());
		ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.DownloadProgress);
		assertEquals(View.VISIBLE, progress.getVisibility());
		Intent[] install = new Intent[1];
		waitFor("the install request", () -> (install[0] = nextStarted()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		assertEquals(StubServer.APK_SIZE, apk.length());
		// At the end, the bar stands strictly between 0 and 100, and the dialog has closed.
		assertTrue(progress.getProgress() > 0 && progress.getProgress() < 100);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void failedUpdateDownloadCanBeStartedAgain() throws Exception {
		Button download = (Button) startWithUpdate().findViewById(R.id.SubmitBtn);
		// Every answer after the dialog opened is a 500, so the download fails, and the button
		// gets back its first label and can be clicked again.
		answerAllWith(500, "");
		download.performClick();
		waitFor("the button back", () -> download.getText().toString().equals("立即更新"));
		assertTrue(download.isClickable());
	}

	@Test
	public void updateQuitGoesOnToTheHomeScreen() {
		startWithUpdate().findViewById(R.id.QuitBtn).performClick();
		MainActivity main = follow(MainActivity.class);
		// a mandatory update offers no way out
		_UpdateInfo mandatory = new Gson().fromJson("{SoftVersion:'2.0',Url:'http://h/apk/a.apk'}", _UpdateInfo.class);
		// The third argument true marks the update as mandatory. The dialog is built directly from
		// parsed JSON rather than from a server answer.
		new UpdateDialogView(main, mandatory, true).showView();
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.QuitBtn).getVisibility());
	}
}
