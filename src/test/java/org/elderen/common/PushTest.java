/*
 * Drives push messages end to end inside Robolectric: a message is an app broadcast carrying JSON,
 * and each test checks which notification, if any, the created PushService posts and which screen
 * its content intent opens. Most tests first write the cached province code "110:620400" and
 * create the service. send() compares the notification list before and after each broadcast, and
 * waits longer for the message types that tpNeedsServer picks. ReceiveMsg is checked separately
 * for which system broadcasts start or stop the service.
 */
package org.elderen.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.eltato.liveplayer.LivePlayActivity;
import com.eltato.liveplayer.PlayerPortraitActivity;
import com.nortedor.app110.AppTestBase;
import com.nortedor.app110.ReceiveMsg;
import com.nortedor.app110.SplashActivity;
import com.nortedor.app110.activity.ColumnListActivity;
import com.nortedor.app110.activity.JumpToWapActivity;
import com.nortedor.app110.activity.LiuLiangOrderActivity;
import com.nortedor.app110.activity.MicroObseractionWapActivity;
import com.nortedor.app110.activity.MicroObservationActivity;
import com.nortedor.app110.activity.OpinionWapActivity;
import com.nortedor.app110.activity.ResListActivity;
import com.nortedor.app110.common.CommonUtils;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Push messages: the splash screen starts the push service, a message posts a notification. */
public class PushTest extends AppTestBase {
	/**
	 * Every broadcast, service start and file path in these tests goes through this Robolectric
	 * application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aPushMessageBecomesANotificationThatOpensItsScreen() throws Exception {
		// The splash screen writes the province code and starts the push service; the test then
		// builds that same service from the intent it sent.
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitFor("the province code", () -> provinceCode().length() > 4);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);

		// substring(4) drops the "110:" prefix, so the message targets the cached province.
		Notification notification = push("3", provinceCode().substring(4), "110");
		assertEquals("警情通报", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("请注意查看", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Sending the content intent stands in for a tap; type 3 opens the portrait player with
		// the message's Url as LiveURL.
		notification.contentIntent.send();
		Intent tapped = nextStarted();
		assertEquals(PlayerPortraitActivity.class.getName(), tapped.getComponent().getClassName());
		assertEquals("http://203.0.113.10:5514/v/1.m3u8", tapped.getStringExtra("LiveURL"));
	}

	@Test
	public void onlyThisClientAndTheCachedProvinceOrAllProvincesGetNotified() {
		startPushService();
		// Client 111 gets nothing, and so does province 110000. The cached province 620400 gets a
		// notification, and so does the code 00000000.
		assertNull(push("2", "620400", "111"));
		assertNull(push("2", "110000", "110"));
		assertNotNull(push("2", "620400", "110"));
		assertNotNull(push("2", "00000000", "110"));
	}

	@Test
	public void eachTypeOpensItsScreen() throws Exception {
		startPushService();
		// Each pair is a Tp value and the activity its notification is expected to open.
		String[][] types = { { "0", SplashActivity.class.getName() }, { "2", JumpToWapActivity.class.getName() },
				{ "10", JumpToWapActivity.class.getName() }, { "13", OpinionWapActivity.class.getName() },
				{ "11", LiuLiangOrderActivity.class.getName() }, { "14", MicroObservationActivity.class.getName() },
				{ "15", MicroObseractionWapActivity.class.getName() }, { "4", LivePlayActivity.class.getName() },
				{ "1", ColumnListActivity.class.getName() } };
		for (String[] type : types) {
			push(type[0], "620400", "110").contentIntent.send();
			assertEquals("type " + type[0], type[1], nextStarted().getComponent().getClassName());
		}
		// Type 6 is sent with Cid 1001 in place of the template's 1003 and is expected to open the
		// resource list.
		String json = message("6", "00000000", "110").replace("\"Cid\":\"1003\"", "\"Cid\":\"1001\"");
		send(json).contentIntent.send();
		assertEquals(ResListActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aColumnMessageWithNoColumnAnswerPostsNothing() throws Exception {
		startPushService();
		// Every server answer becomes an empty 200, so a type 1 message finds no column and no
		// notification is posted.
		answerAllWith(200, "");
		assertNull(push("1", "620400", "110"));
	}

	@Test
	public void aLiveMessageOutsideItsWindowOnlyShowsAToast() {
		startPushService();
		int before = notifications().size();
		// Moving EndTime to 2021 puts the live window in the past, so type 5 shows only a toast
		// with the StartTime and posts nothing.
		sendBroadcast(message("5", "620400", "110").replace("2099-12-31", "2021-01-01"));
		waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("警情通报将于2020-01-01 00:00:00开始直播，敬请关注！", ShadowToast.getTextOfLatestToast());
		assertEquals(before, notifications().size());
	}

	@Test
	public void receiveMsgRestartsTheServiceOnItsActions() {
		ReceiveMsg receiver = new ReceiveMsg();
		// A connectivity change with a network records both a start and a stop of PushService;
		// with EXTRA_NO_CONNECTIVITY nothing starts.
		receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		assertNull(shadowOf(app).getNextStartedService());
		// USER_PRESENT starts the service, but after the active network is cleared BOOT_COMPLETED
		// starts nothing.
		receiver.onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app).getNextStartedService());
	}

	private void startPushService() {
		// The cached code sits beside the files directory as client:province, here client 110 and
		// province 620400.
		CommonUtils.saveFileInFullPath(app.getFilesDir().getParent() + "/ProvinceCode", "110:620400");
		Robolectric.buildService(PushService.class).create();
	}

	private String provinceCode() {
		return CommonUtils.ReadFileByFullPathName(app.getFilesDir().getParent() + "/ProvinceCode");
	}

	/**
	 * Only ClientID, ProvinceCode and Tp vary. The other fields are fixed, including a live window
	 * from 2020 to 2099 that tests change by string replace.
	 */
	private static String message(String tp, String province, String client) {
		return "{\"ClientID\":\"" + client + "\",\"ProvinceCode\":\"" + province + "\",\"Tp\":\"" + tp
				+ "\",\"Title\":\"警情通报\",\"Msg\":\"请注意查看\",\"Guid\":\"r1\",\"Cid\":\"1003\",\"PCname\":\"本地\""
				+ ",\"Url\":\"http://203.0.113.10:5514/v/1.m3u8\",\"StartTime\":\"2020-01-01 00:00:00\""
				+ ",\"EndTime\":\"2099-12-31 00:00:00\"}";
	}

	/** Sends a push message and returns the notification it posted, or null when none came. */
	private Notification push(String tp, String province, String client) {
		return send(message(tp, province, client));
	}

	private Notification send(String json) {
		// The list taken before the broadcast lets the new notification be found by removing the
		// old ones afterwards.
		List<Notification> before = notifications();
		// each message comes at its own time (the app seeds its notification ids with the time)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		sendBroadcast(json);
		// Types that need the server are polled for up to 5 s in 20 ms steps. Other types get one
		// 50 ms settle, and no notification by then counts as none.
		settle(tpNeedsServer(json) ? 0 : 50);
		long end = System.currentTimeMillis() + 5000;
		while (notifications().size() == before.size() && tpNeedsServer(json) && System.currentTimeMillis() < end) {
			settle(20);
		}
		List<Notification> now = notifications();
		now.removeAll(before);
		// When several notifications are new, only the first is returned.
		return now.isEmpty() ? null : now.get(0);
	}

	private static boolean tpNeedsServer(String json) {
		// Only Tp 1, 6, 7, 8 or 9 sent to client 110 counts; other clients get no wait.
		return json.matches(".*\"Tp\":\"[16789]\".*") && json.contains("\"ClientID\":\"110\"");
	}

	private void sendBroadcast(String json) {
		// The JSON travels in EXTRA_JSON of an ACTION_PUSH_MESSAGE broadcast, and the created
		// service is expected to pick it up.
		app.sendBroadcast(new Intent(PushService.ACTION_PUSH_MESSAGE).putExtra(PushService.EXTRA_JSON, json));
	}

	private List<Notification> notifications() {
		// Every notification posted so far through the shadow NotificationManager, old ones
		// included.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}
}
