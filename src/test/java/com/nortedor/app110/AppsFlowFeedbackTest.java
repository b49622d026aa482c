/*
 * Drives the recommended-apps, data-plan order and feedback screens through the app's own
 * navigation and checks both the UI and what the backend recorded. Tests wait on the main looper
 * with waitFor or settle until network answers land. They then compare backend counters read
 * before an action with those read after. Downloads, shares and feedback are checked through the
 * server's records, and order messages through the SMS shadow. The order test saves and restores
 * the stored phone number because the app keeps one DBAdapter for the process.
 */
package com.nortedor.app110;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nortedor.app110.activity.AppShareActivity;
import com.nortedor.app110.activity.LiuLiangOrderActivity;
import com.nortedor.app110.activity.UserAdvice;
import com.nortedor.app110.activity.UserLoginActivity;
import com.nortedor.app110.dbHelper.DBAdapter;
import com.nortedor.app110.response.model.FunctionInfo;
import com.nortedor.app110.response.model._AD;
import com.nortedor.app110.view.switchingpic.ViewFlow;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Recommended apps, the data-plan order and feedback, each reached as the user reaches it. */
public class AppsFlowFeedbackTest extends AppTestBase {
	/**
	 * Toast the app shows when a download starts while another runs. The cancel test uses it to
	 * tell whether a cancelled download still counts as running.
	 */
	private static final String MANY = "您同时下载了多个文件，这将导致下载速度缓慢";

	// ------------------------------------------------------------------ recommended apps

	@Test
	public void recommendedAppsListDownloadInstallAndShare() {
		AppShareActivity apps = openApps();
		ListView list = waitForAppList(apps);
		assertEquals(3, list.getAdapter().getCount());
		View row = row(list, 0);
		assertEquals("白银天气", text(row, R.id.softName));
		assertEquals("白银本地天气预报与预警", text(row, R.id.softremark));
		ImageView picture = row.findViewById(R.id.childImage);
		// The picture arrives after the row is built, so the test polls until a 64-pixel-wide
		// bitmap is set.
		waitFor("the app's picture", () -> bitmapWidth(picture.getDrawable()) == 64);

		// Read before tapping, so the later check holds whatever earlier tests recorded.
		int before = server.backend.getAppDownloads("1");
		tapDownload(row);
		assertDownloading(row, true);
		Intent[] install = new Intent[1];
		// A finished download starts an install view intent whose data is the saved file, named
		// after the app's Guid.
		waitFor("the install request", () -> (install[0] = nextStarted()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "1.apk"), apk);
		assertEquals(stubserver.StubServer.APK_SIZE, apk.length());
		assertTrue(((ProgressBar) row.findViewById(R.id.progressBar2)).getProgress() > 0);
		waitFor("the download record", () -> server.backend.getAppDownloads("1") == before + 1);

		int shares = server.backend.getShares().size();
		row.findViewById(R.id.sharebtn).performClick();
		// Picks the share dialog's third item. The backend must then record a share with Cid "-2"
		// and the app's Guid.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		waitFor("the share record", () -> server.backend.getShares().size() == shares + 1);
		JsonObject share = server.backend.getShares().get(shares);
		assertEquals("-2", share.get("Cid").getAsString());
		assertEquals("1", share.get("Guid").getAsString());
	}

	@Test
	public void secondTapCancelsTheDownloadAndATapAfterStartsItAnew() {
		AppShareActivity apps = openApps();
		ListView list = waitForAppList(apps);
		View row = row(list, 1);
		int before = server.backend.getAppDownloads("2");

		tapDownload(row);
		// The second tap cancels, so the row must return to its download button and description.
		tapDownload(row);
		assertDownloading(row, false);
		// Half a second gives a download that was not really stopped time to install or report.
		settle(500);
		assertNull("a cancelled download installs nothing", nextStarted());
		assertEquals(before, server.backend.getAppDownloads("2"));

		tapDownload(row);
		assertNotEquals("the cancelled download no longer counts", MANY, ShadowToast.getTextOfLatestToast());
		// A download of the third app while the second runs must raise the too-many-downloads
		// toast.
		tapDownload(row(list, 2));
		assertEquals(MANY, ShadowToast.getTextOfLatestToast());
		waitFor("the download record", () -> server.backend.getAppDownloads("2") == before + 1);
		assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
		apps.finish(); // stops the other download, which would otherwise report into later tests
	}

	@Test
	public void aRowReusedForAnotherAppShowsThatAppsState() {
		ListView list = waitForAppList(openApps());
		int before = server.backend.getAppDownloads("1");
		View row = row(list, 0);
		tapDownload(row);
		View reused = list.getAdapter().getView(1, row, list); // scrolled: the row now shows the second app
		// The reused row now belongs to an idle app, while a fresh row for the first app still
		// shows its download.
		assertDownloading(reused, false);
		assertDownloading(row(list, 0), true);
		waitFor("the download record", () -> server.backend.getAppDownloads("1") == before + 1);
		// The download's progress must not reach the reused row even after it completes.
		assertEquals(0, ((ProgressBar) reused.findViewById(R.id.progressBar2)).getProgress());
	}

	@Test
	public void leavingTheScreenStopsRunningDownloads() {
		AppShareActivity apps = openApps();
		ListView list = waitForAppList(apps);
		int before = server.backend.getAppDownloads("3");
		tapDownload(row(list, 2));
		// Taps the title bar's left image. The activity must finish and its download must neither
		// install nor be recorded.
		apps.findViewById(R.id.ivLeftImage).performClick();
		assertTrue(apps.isFinishing());
		settle(500);
		assertNull("a stopped download installs nothing", nextStarted());
		assertEquals(before, server.backend.getAppDownloads("3"));
	}

	// ------------------------------------------------------------------ data-plan order

	@Test
	public void flowOrderFromTheAdAsksToLoginThenShowsTheFlowAndOrders() {
		// Restored in the finally block even when an assertion fails. Only a non-empty number is
		// put back.
		String saved = db().getUserTel();
		try {
			orderFromTheAd();
		} finally {
			db().deleteUserInfo();
			if (!saved.isEmpty())
				db().insertUserInfo(saved);
		}
	}

	/** The app keeps one DBAdapter for the process: the saved number is restored after. */
	private static void orderFromTheAd() {
		MainActivity main = startApp();
		// Logging out first makes the order screen show its login prompt.
		db().deleteUserInfo();
		clickAd(main, "11");
		Intent[] started = new Intent[1];
		waitFor("the order screen", () -> (started[0] = nextStarted()) != null);
		assertEquals(LiuLiangOrderActivity.class.getName(), started[0].getComponent().getClassName());
		ActivityController<LiuLiangOrderActivity> screen = Robolectric.buildActivity(LiuLiangOrderActivity.class, started[0]).setup();
		LiuLiangOrderActivity order = screen.get();
		TextView info = order.findViewById(R.id.CurLiuLiangInfo);
		assertEquals("请先登录", info.getText().toString());
		info.performClick();
		// The test only checks that the login screen opens. It then logs in by writing the number
		// straight to the database.
		follow(UserLoginActivity.class);

		db().insertUserInfo("13900001414");
		// Pausing and resuming makes the screen pick up the stored number and request the
		// remaining flow.
		screen.pause().resume();
		waitFor("the flow text", () -> info.getText().toString().contains("剩余174MB"));
		assertTrue(info.getText().toString().startsWith("尊敬的用户13900001414"));

		order.findViewById(R.id.imageView1).performClick();
		assertEquals("您确定要订购 20 元包 150M 流量吗？", dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10001", sms.getDestinationAddress());
		assertEquals("dsjt1", sms.getText());
		assertEquals("订购短信发送成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachOrderButtonSendsItsOwnBodyAndCancelSendsNothing() {
		LiuLiangOrderActivity order = Robolectric.buildActivity(LiuLiangOrderActivity.class).setup().get();
		int[] buttons = { R.id.imageView1, R.id.imageView2, R.id.imageView3 };
		String[] bodies = { "dsjt1", "dsjt2", "dsjt3" };
		String[] questions = { "20 元包 150M", "50 元包 800M", "100 元包 2G" };
		// Each button must confirm its own package and send its own body. The SMS shadow keeps
		// only the last message, so each is checked right after.
		for (int i = 0; i < 3; i++) {
			order.findViewById(buttons[i]).performClick();
			assertTrue(dialogMessage().contains(questions[i]));
			press(DialogInterface.BUTTON_POSITIVE);
			assertEquals(bodies[i], shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		}
		// Clearing the shadow first lets a null afterwards show that cancel sent nothing.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		order.findViewById(R.id.imageView2).performClick();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	// ------------------------------------------------------------------ feedback

	@Test
	public void feedbackIsSentClearedAndThanked() {
		UserAdvice advice = openFromRightMenu(startApp(), "意见建议", UserAdvice.class);
		assertEquals("意见反馈", text(advice.getWindow().getDecorView(), R.id.tvTitle));
		EditText field = advice.findViewById(R.id.tvAdvice);
		// The nanoTime suffix makes the text unique, so the server check cannot match feedback
		// from an earlier test.
		String words = "希望增加区县新闻 " + System.nanoTime();
		field.setText(words);
		advice.findViewById(R.id.advicCommit).performClick();
		waitFor("the feedback on the server", () -> server.backend.getFeedback().contains(words));
		waitFor("the field cleared", () -> field.getText().toString().isEmpty());
		assertEquals("意见反馈已提交至示例频道产品团队，感谢您的关注与支持！",
				dialogMessage());
	}

	@Test
	public void feedbackThatFailsToSendIsKeptAndTheFailureShown() throws Exception {
		UserAdvice advice = Robolectric.buildActivity(UserAdvice.class).setup().get();
		// From here every request answers 500 with an empty body, so the submit fails.
		answerAllWith(500, "");
		EditText field = advice.findViewById(R.id.tvAdvice);
		field.setText("希望增加区县新闻");
		advice.findViewById(R.id.advicCommit).performClick();
		// The dialog may not exist yet when polling starts, hence the null check before its
		// message is read.
		waitFor("the failure", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "网络连接失败，请检查网络设置".equals(dialogMessage()));
		assertEquals("希望增加区县新闻", field.getText().toString());
	}

	@Test
	public void emptyFeedbackIsRefusedWithAHint() {
		UserAdvice advice = Robolectric.buildActivity(UserAdvice.class).setup().get();
		int before = server.backend.getFeedback().size();
		advice.findViewById(R.id.advicCommit).performClick();
		assertEquals("请输入您的建议和意见",
				dialogMessage());
		// Gives a request time to reach the server if one were wrongly sent, before the count is
		// compared.
		settle(300);
		assertEquals(before, server.backend.getFeedback().size());
	}

	// ------------------------------------------------------------------ helpers

	/** Opens the home screen's right menu and taps the function of that name. */
	private static <T extends Activity> T openFromRightMenu(MainActivity main, String name, Class<T> type) {
		main.findViewById(R.id.ivRightImage).performClick();
		GridView grid = main.findViewById(R.id.RightMenuGridView);
		// The grid's adapter is set only after the function list arrives.
		waitFor("the right menu's functions", () -> grid.getAdapter() != null);
		Adapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(((FunctionInfo) adapter.getItem(i)).Name)) {
				// Clicks a freshly built item view rather than one on screen, so the click must be
				// handled by the view the adapter returns.
				adapter.getView(i, null, grid).performClick();
				return follow(type);
			}
		}
		throw new AssertionError("no function " + name);
	}

	/** The login screen closes the shared DBAdapter, so it is fetched anew each time. */
	private static DBAdapter db() {
		return DBAdapter.getInstance(RuntimeEnvironment.getApplication());
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Taps a button of the latest dialog; the dialog handles the tap on the main looper. */
	private static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Opens the recommended apps; downloads go to the SD card, put in once the app has started. */
	private static AppShareActivity openApps() {
		MainActivity main = startApp();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return openFromRightMenu(main, "精品应用", AppShareActivity.class);
	}

	private static void tapDownload(View row) {
		row.findViewById(R.id.downloadBtn).performClick();
	}

	/** Downloading, a row shows a cancel button and the progress; else a download button and the description. */
	private static void assertDownloading(View row, boolean downloading) {
		// getCreatedFromResId tells which drawable resource the button's background came from.
		assertEquals(downloading ? R.drawable.cancel : R.drawable.download,
				shadowOf(row.findViewById(R.id.downloadBtn).getBackground()).getCreatedFromResId());
		assertEquals(downloading ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.progressBar2).getVisibility());
		assertEquals(downloading ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.softremark).getVisibility());
	}

	private static ListView waitForAppList(AppShareActivity apps) {
		ListView list = apps.findViewById(R.id.appsharelistview);
		waitFor("the app list", () -> list.getAdapter() != null);
		// The loading overlay must be gone by the time the list has its adapter.
		assertEquals(View.GONE, apps.findViewById(R.id.loadingLayout).getVisibility());
		return list;
	}

	private static View row(ListView list, int position) {
		// No convertView is passed, so each call builds a new row that is not attached to the
		// list.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static int bitmapWidth(Drawable d) {
		// Returns −1 for anything but a bitmap drawable, so the wait keeps polling until a bitmap
		// is set.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	/** Finds the home screen's carousel ad of that type on any tab and taps it. */
	private static void clickAd(MainActivity main, String tp) {
		for (int page = 0; page < main.vp.getAdapter().getCount(); page++) {
			// Each tab is shown and given time to load its carousel before it is searched.
			main.vp.setCurrentItem(page);
			settle(300);
			Button ad = findAd(main.getWindow().getDecorView(), tp);
			if (ad != null) {
				ad.performClick();
				return;
			}
		}
		throw new AssertionError("no ad of type " + tp);
	}

	private static Button findAd(View view, String tp) {
		if (view instanceof ViewFlow) {
			ViewFlow flow = (ViewFlow) view;
			// Builds views for the adapter's first ten positions off-screen, since the flow keeps
			// at most three children.
			for (int i = 0; i < 10; i++) {
				Button b = flow.getAdapter().getView(i, null, flow).findViewById(R.id.imgView);
				// The ad model rides in the button's tag, and its Tp field is compared with the
				// wanted type.
				if (b != null && b.getTag() instanceof _AD && tp.equals(((_AD) b.getTag()).Tp))
					return b;
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				Button b = findAd(group.getChildAt(i), tp);
				if (b != null)
					return b;
			}
		}
		return null;
	}
}
