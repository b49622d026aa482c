/*
 * Robolectric tests of the two players the app opens: the portrait video page reached from a home
 * list row, and the full-screen live player reached from the left menu or a home carousel ad. Each
 * test drives the real activities through clicks, key events and player callbacks, and advances
 * the main looper's clock to stand for time spent playing. It then checks the views, private
 * fields of the video view read by reflection, and the requests the backend object recorded.
 * Request counts are taken before an action, so lastRequest returns only what that action sent.
 */
package com.nortedor.app110;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltato.liveplayer.LivePlayActivity;
import com.eltato.liveplayer.PlayerPortraitActivity;
import com.google.gson.JsonObject;
import com.nortedor.app110.activity.ReplyListActivity;
import com.nortedor.app110.adapter.LukuangAdapter;
import com.nortedor.app110.response.model._AD;
import com.nortedor.app110.response.model._LiveInfo;
import com.nortedor.app110.response.model._Res;
import com.nortedor.app110.view.VideoPlayerFragment;
import com.nortedor.app110.view.switchingpic.ViewFlow;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController_Simple;
import io.vov.vitamio.widget.VideoView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PlayerTest extends AppTestBase {

	// ------------------------------------------------------------------ jobs

	@Test
	public void videoRowPlaysTheResourceAndLeavingReportsTheProgress() throws Exception {
		// openVideo starts the app and clicks the home row for r105, so the page's video view must
		// already hold that resource's stream and title, and be playing.
		PlayerPortraitActivity player = openVideo("r105").get();
		VideoView video = videoOf(player);
		assertEquals("http://203.0.113.10:5514/vod/r105.m3u8", field(video, "mUri").toString());
		assertEquals("会宁县举办消防安全演练", field(video, "mTitle"));
		assertEquals("会宁县举办消防安全演练", text(player, R.id.VideoNameView));
		assertEquals("头条", text(player, R.id.tvTitle));
		assertTrue(video.isPlaying());

		// Buffering callbacks go to the fragment held in the FrameLayout. A start shows the
		// loading overlay and pauses playback, and an end hides the overlay and resumes.
		VideoPlayerFragment fragment = (VideoPlayerFragment) player.getSupportFragmentManager()
				.findFragmentById(R.id.FrameLayout);
		View overlay = player.findViewById(R.id.LoadingViewLayout);
		assertEquals(View.GONE, overlay.getVisibility());
		fragment.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertFalse(video.isPlaying());
		fragment.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		assertEquals(View.GONE, overlay.getVisibility());
		assertTrue(video.isPlaying());

		// Six seconds of looper time stand for six seconds of play. Leaving with back must report
		// 6 as both Duration and Progress, and the backend then stores "6" as the progress for
		// r105 under the sender's userKey.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		JsonObject report = leave(player, () -> player.dispatchKeyEvent(back()), "r105", "6");
		assertEquals("6", server.backend.getUser(userKey(report)).progress.get("r105"));
	}

	@Test
	public void liveEntryOfTheLeftMenuPlaysFullScreenAndLeavesOnTheSecondBack() throws Exception {
		// startAppToday is needed because live entries are playable only inside their time
		// windows, which depend on the device clock.
		MainActivity main = startAppToday();
		liveEntry(main, "白银综合频道").performClick();
		LivePlayActivity live = follow(LivePlayActivity.class);
		// The live player forces landscape and the full-screen window flag, and it turns the seek
		// bar off. With no logo given, the channel logo stays hidden.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
		assertTrue((live.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		VideoView video = videoOf(live);
		assertEquals("http://203.0.113.10:5514/live/tv1.m3u8", field(video, "mUri").toString());
		assertEquals("白银综合频道", field(video, "mTitle"));
		assertEquals(false, field(video, "mSeekBarEnabled"));
		assertEquals(View.GONE, live.findViewById(R.id.ivTvLogo).getVisibility());
		assertTrue(video.isPlaying());

		View overlay = live.findViewById(R.id.LoadingViewLayout);
		assertEquals(View.GONE, overlay.getVisibility());
		// Traced values: a rate of 25 with 20% buffered shows the overlay with " ( 25kb/s ) " and
		// "缓冲20%  ". A rate of 80 with 60% buffered hides the overlay again, and playback goes on.
		live.onInfo(null, MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED, 25);
		live.onBufferingUpdate(null, 20);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(" ( 25kb/s ) ", text(live, R.id.download_rate));
		assertEquals("缓冲20%  ", text(live, R.id.load_rate));
		live.onInfo(null, MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED, 80);
		live.onBufferingUpdate(null, 60);
		assertEquals(View.GONE, overlay.getVisibility());
		assertTrue(video.isPlaying());

		// After three seconds, the first back only shows a toast asking for a second press. The
		// second back finishes the activity and sends a PlaybackProgress report with no Guid and a
		// Duration of 3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		int before = server.backend.getRequests("PlaybackProgress").size();
		live.dispatchKeyEvent(back());
		assertEquals("再按一次退出播放器", ShadowToast.getTextOfLatestToast());
		assertFalse(live.isFinishing());
		live.dispatchKeyEvent(back());
		assertTrue(live.isFinishing());
		JsonObject report = lastRequest("PlaybackProgress", before);
		assertFalse(report.has("Guid"));
		assertEquals("3", report.get("Duration").getAsString());
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void favouriteLikeShareAndReplyBoxActOnTheResource() throws Exception {
		// The first FavRes request, the favourite check made when the page opens, gives the key
		// under which the backend keeps this user's favourites.
		PlayerPortraitActivity player = openVideo("r107").get();
		ImageView fav = (ImageView) player.findViewById(R.id.FavBtn);
		String key = userKey(lastRequest("FavRes", 0));
		answered(); // the check's answer sets the star and the counters
		int replies = count(text(player, R.id.ReplyNumView), "跟帖");
		int likes = count(text(player, R.id.UpBtn), "赞");

		// The test works from either starting state. The first tap must flip the backend's
		// favourite for r107 and the second must flip it back, so the star ends as it began, which
		// the drawable check below confirms.
		boolean wasFav = server.backend.getUser(key).favourites.contains("r107");
		int favCalls = server.backend.getRequests("FavRes").size();
		fav.performClick();
		waitFor("favourite changed", () -> server.backend.getUser(key).favourites.contains("r107") != wasFav);
		answered(); // its answer sets the star before the next tap
		assertEquals("1001", lastRequest("FavRes", favCalls).get("Cid").getAsString());
		fav.performClick();
		waitFor("favourite back", () -> server.backend.getUser(key).favourites.contains("r107") == wasFav);
		answered();
		assertEquals(wasFav ? R.drawable.huangsexingxing : R.drawable.jiaruxuze,
				shadowOf(fav.getBackground()).getCreatedFromResId());

		// A touch on the like button raises its label by one at once and sends AddReply with the
		// resource's Guid. A second touch must send nothing more, so the count stays one above
		// where it started.
		int agreeCalls = server.backend.getRequests("AddReply").size();
		View up = player.findViewById(R.id.UpBtn);
		touch(up);
		assertEquals((likes + 1) + "赞", text(player, R.id.UpBtn));
		assertEquals("r107", lastRequest("AddReply", agreeCalls).get("Guid").getAsString());
		touch(up);
		settle(300);
		assertEquals(agreeCalls + 1, server.backend.getRequests("AddReply").size());

		// Picking the first item of the share dialog records the share with the resource's Guid.
		int shares = server.backend.getShares().size();
		player.findViewById(R.id.ShareBtn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("r107", lastRequest("ShareRecord", shares).get("Guid").getAsString());

		// Opening the reply box pauses the video. Sending a reply shows a success toast, adds one
		// to the reply count and puts the new reply at the top of the page's list.
		player.findViewById(R.id.InputLayout).performClick();
		assertFalse(videoOf(player).isPlaying());
		player.dispatchKeyEvent(back()); // back closes only the reply box
		assertNull(player.findViewById(R.id.editText1));
		assertFalse(player.isFinishing());
		player.findViewById(R.id.InputLayout).performClick();
		((EditText) player.findViewById(R.id.editText1)).setText("PlayerTest 好视频");
		player.findViewById(R.id.FinishWriteReplyBtn).performClick();
		waitFor("reply listed", () -> player.findViewById(R.id.ResListView).getVisibility() == View.VISIBLE
				&& ((ListView) player.findViewById(R.id.ResListView)).getAdapter().getCount() > 0);
		assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
		assertEquals((replies + 1) + "跟帖", text(player, R.id.ReplyNumView));
		assertEquals("PlayerTest 好视频", replyRow(player, 0));
	}

	@Test
	public void pageShowsTheFirstFiveRepliesAndTheCountOpensTheList() throws Exception {
		// The six replies are added straight through the backend before the page opens, so the
		// page's first load already sees them.
		for (int i = 1; i <= 6; i++) {
			JsonObject req = new JsonObject();
			req.addProperty("Guid", "r109");
			req.addProperty("Content", "PlayerTest 跟帖" + i);
			req.addProperty("QuoteID", "");
			server.backend.handle("AddReplyRecord", req);
		}
		PlayerPortraitActivity player = openVideo("r109").get();
		waitFor("replies", () -> player.findViewById(R.id.ResListView).getVisibility() == View.VISIBLE);
		ListView list = (ListView) player.findViewById(R.id.ResListView);
		// Only five rows are listed, newest first. Row 0 is reply 6 and row 4 is reply 2, so reply
		// 1 is left out.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("PlayerTest 跟帖6", replyRow(player, 0));
		assertEquals("PlayerTest 跟帖2", replyRow(player, 4));
		assertEquals(View.GONE, player.findViewById(R.id.NoReplyMsgView).getVisibility());

		String count = text(player, R.id.ReplyNumView);
		// The count can include replies already held for r109, so it is only checked as at least
		// 6.
		assertTrue(count, count(count, "跟帖") >= 6);
		// Tapping the count starts ReplyListActivity with the number as the ReplyNum string extra
		// and the resource under Res_Info.
		player.findViewById(R.id.ReplyNumView).performClick();
		Intent list2 = nextStarted();
		assertEquals(ReplyListActivity.class.getName(), list2.getComponent().getClassName());
		assertEquals(String.valueOf(count(count, "跟帖")), list2.getStringExtra("ReplyNum"));
		assertEquals("r109", ((_Res) list2.getSerializableExtra("Res_Info")).Guid);
	}

	@Test
	public void rotationAndTheFullScreenButtonSwitchBetweenPageAndFullScreen() throws Exception {
		ActivityController<PlayerPortraitActivity> controller = openVideo("r105");
		PlayerPortraitActivity player = controller.get();
		assertPageMode(player, true);

		// Changing the qualifiers and sending a configuration change rotates the page. Landscape
		// hides the page chrome and sets the video view's mVideoLayout to 5, and portrait restores
		// the page with 4.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertPageMode(player, false);
		assertEquals(5, field(videoOf(player), "mVideoLayout"));

		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		assertPageMode(player, true);
		assertEquals(4, field(videoOf(player), "mVideoLayout"));

		// The system starts the activity with the manifest's screenOrientation; Robolectric does not.
		player.setRequestedOrientation(player.getPackageManager()
				.getActivityInfo(player.getComponentName(), 0).screenOrientation);
		// Child 1 of the media controller is the layout button. Starting from the manifest
		// orientation, one click requests landscape and a second requests portrait.
		View layoutBtn = views(player.findViewById(R.id.buffer), MediaController_Simple.class).get(0).getChildAt(1);
		layoutBtn.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
		layoutBtn.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
	}

	@Test
	public void pageOpenedInLandscapeStartsFullScreen() throws Exception {
		// Qualifiers set before the app starts make the page open already in full-screen mode.
		RuntimeEnvironment.setQualifiers("+land");
		assertPageMode(openVideo("r105").get(), false);
	}

	@Test
	public void leavingReportsOnlyTheTimePlayed() throws Exception {
		// The video plays two seconds, child 0 of the controller pauses it, and five more seconds
		// pass. The title bar's back arrow must then report 2, not 7, so paused time is not
		// counted.
		PlayerPortraitActivity player = openVideo("r104").get();
		ViewGroup controls = views(player.findViewById(R.id.buffer), MediaController_Simple.class).get(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		controls.getChildAt(0).performClick();
		assertFalse(videoOf(player).isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		leave(player, () -> player.findViewById(R.id.ivLeftImage).performClick(), "r104", "2");
	}

	@Test
	public void livePlaysOnlyInsideItsTimeWindow() throws Exception {
		MainActivity main = startAppToday();
		liveEntry(main, "白银公共频道").performClick();
		// There are three refusals, each shown as a toast naming the live: one that has ended, one
		// whose time has passed, and an ad live not yet started. None of them may start an
		// activity, which is checked after 300 ms.
		assertEquals("白银公共频道直播已结束", ShadowToast.getTextOfLatestToast());
		liveEntry(main, "西区十字路口").performClick();
		assertEquals("西区十字路口直播时间已过", ShadowToast.getTextOfLatestToast());
		adButton(main, "春节联欢晚会直播").performClick();
		assertEquals("春节联欢晚会直播将于2020-01-24 20:00:00开始直播，敬请关注！", ShadowToast.getTextOfLatestToast());
		settle(300);
		assertNull(nextStarted());

		// An ad for a live now on air opens the same full-screen player as the menu entry, with
		// the same stream and no seek bar.
		adButton(main, "白银综合频道直播").performClick();
		LivePlayActivity live = follow(LivePlayActivity.class);
		assertEquals("http://203.0.113.10:5514/live/tv1.m3u8", field(videoOf(live), "mUri").toString());
		assertEquals(false, field(videoOf(live), "mSeekBarEnabled"));
	}

	@Test
	public void liveShowsTheChannelLogoWhenGiven() {
		MainActivity main = startApp();
		// The last argument is the logo image URL. With it the logo view is shown, and its image
		// is set later, so the drawable is awaited.
		LivePlayActivity.invoke(main, "http://203.0.113.10:5514/live/tv2.m3u8", "", "", "白银公共频道", false,
				"http://203.0.113.10:5514/img/tvlive.png");
		LivePlayActivity live = follow(LivePlayActivity.class);
		ImageView logo = (ImageView) live.findViewById(R.id.ivTvLogo);
		assertEquals(View.VISIBLE, logo.getVisibility());
		waitFor("logo image", () -> logo.getDrawable() != null);
	}

	// ------------------------------------------------------------------ helpers

	/** Starts the app, clicks the home list row of the resource and follows the player it opens. */
	static ActivityController<PlayerPortraitActivity> openVideo(String guid) {
		MainActivity main = startApp();
		// The one-element array lets the waitFor lambda store the row it finds, since a lambda can
		// only capture effectively final locals. The row is looked up afresh each time the
		// condition is checked.
		View[] row = new View[1];
		waitFor("row " + guid, () -> (row[0] = rowOf(main.getWindow().getDecorView(), guid)) != null);
		row[0].performClick();
		return followController(PlayerPortraitActivity.class);
	}

	/**
	 * Starts the app with the device clock on today's date: Robolectric's clock, which the app
	 * reads through android.text.format.Time, starts in 1970.
	 */
	static MainActivity startAppToday() {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		return startApp();
	}

	/**
	 * Waits for the next started intent and requires it to name the expected class. The activity
	 * is then built from that very intent and taken through setup(), its create, start and resume,
	 * before 300 ms are settled.
	 */
	static <T extends Activity> ActivityController<T> followController(Class<T> type) {
		Intent[] next = new Intent[1];
		waitFor(type.getSimpleName() + " to start", () -> (next[0] = nextStarted()) != null);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, next[0]).setup();
		settle(300);
		return controller;
	}

	/**
	 * Page mode shows the title bar, the lower frame, the top shadow and the bottom action bar,
	 * hides the black full-screen background, and places the video frame below the title bar.
	 * Full-screen mode is the reverse, with no BELOW rule (0) on the frame.
	 */
	static void assertPageMode(PlayerPortraitActivity player, boolean page) {
		int shown = page ? View.VISIBLE : View.GONE;
		for (int id : new int[] { R.id.TopLayout, R.id.BlowFrameLayout, R.id.TopShadow, R.id.BottomActionBarLayout })
			assertEquals(shown, player.findViewById(id).getVisibility());
		assertEquals(page ? View.GONE : View.VISIBLE, player.findViewById(R.id.VideoBlackBg_ScreenChange).getVisibility());
		RelativeLayout.LayoutParams video = (RelativeLayout.LayoutParams) player.findViewById(R.id.FrameLayout).getLayoutParams();
		assertEquals(page ? R.id.TopLayout : 0, video.getRule(RelativeLayout.BELOW));
	}

	/**
	 * Returns the number before a label's suffix: "12跟帖" with suffix "跟帖" gives 12. The test fails
	 * if the suffix is missing, and a non-integer prefix throws NumberFormatException.
	 */
	static int count(String label, String suffix) {
		assertTrue(label, label.endsWith(suffix));
		return Integer.parseInt(label.substring(0, label.length() - suffix.length()));
	}

	static void touch(View view) {
		// Only a down event at (10, 10) is dispatched, with no up, and the like buttons react to
		// it. The event is recycled because MotionEvent.obtain takes it from a shared pool.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		view.dispatchTouchEvent(down);
		down.recycle();
	}

	/** The content shown by the reply row at this position of the page's reply list. */
	static String replyRow(Activity player, int position) {
		// The row is built afresh from the adapter with no view to reuse, so any position can be
		// read whether or not it is on screen.
		ListView list = (ListView) player.findViewById(R.id.ResListView);
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.ReplyContentView)).getText().toString();
	}

	/** The button of the home carousel ad with this title. */
	static View adButton(Activity main, String title) {
		// Every ViewFlow under the window is searched through adapter positions 0 to 19, each
		// built afresh. The first button whose tag is an _AD with a matching title is returned,
		// and positions past 19 are never checked.
		for (ViewFlow flow : views(main.getWindow().getDecorView(), ViewFlow.class))
			for (int i = 0; i < 20; i++) {
				View button = flow.getAdapter().getView(i, null, flow).findViewById(R.id.imgView);
				if (button.getTag() instanceof _AD && title.equals(((_AD) button.getTag()).Title))
					return button;
			}
		throw new AssertionError("no ad " + title);
	}

	/** Leaves the player by the given action; it reports the resource, duration and position. */
	static JsonObject leave(Activity player, Runnable action, String guid, String seconds) {
		// The report count is taken before the action, so the report returned is one the action
		// caused. Duration and Progress must both equal the given seconds, e.g. "6" after six
		// seconds of play.
		int before = server.backend.getRequests("PlaybackProgress").size();
		action.run();
		assertTrue(player.isFinishing());
		JsonObject report = lastRequest("PlaybackProgress", before);
		assertEquals(guid, report.get("Guid").getAsString());
		assertEquals(seconds, report.get("Duration").getAsString());
		assertEquals(seconds, report.get("Progress").getAsString());
		return report;
	}

	static KeyEvent back() {
		// Only a down event is built, and the players react to it alone, as the back-key tests
		// above show.
		return new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
	}

	static VideoView videoOf(Activity activity) {
		return (VideoView) activity.findViewById(R.id.buffer);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The request an endpoint received after it had received `before` of them. */
	static JsonObject lastRequest(String endpoint, int before) {
		// Returns the newest request once more than `before` have arrived. If several arrived, the
		// earlier ones are skipped.
		waitFor(endpoint, () -> server.backend.getRequests(endpoint).size() > before);
		List<JsonObject> all = server.backend.getRequests(endpoint);
		return all.get(all.size() - 1);
	}

	/** The key the server keeps the sender of a request under. */
	static String userKey(JsonObject req) {
		// Tel is preferred, then IMSI, then IMEI, and an empty value is skipped. A request with an
		// empty Tel and an IMSI is keyed by the IMSI, and one with none of the three is keyed
		// "anonymous".
		for (String name : new String[] { "Tel", "IMSI", "IMEI" })
			if (req.has(name) && !req.get(name).getAsString().isEmpty())
				return req.get(name).getAsString();
		return "anonymous";
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField searches only the object's own runtime class, not its superclasses, so
		// the field must be declared there. setAccessible lets private fields such as mUri be
		// read.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The list row (built by its adapter) showing the resource with this Guid. */
	static View rowOf(View root, String guid) {
		for (AdapterView<?> list : views(root, AdapterView.class)) {
			// Lists whose adapter is still null are skipped, and only the first 50 items of each
			// are checked. The matching row is built afresh, so it need not be on screen.
			for (int i = 0; list.getAdapter() != null && i < Math.min(50, list.getAdapter().getCount()); i++) {
				Object item = list.getAdapter().getItem(i);
				if (item instanceof _Res && guid.equals(((_Res) item).Guid))
					return list.getAdapter().getView(i, null, list);
			}
		}
		return null;
	}

	/** The left-menu live entry with this title. */
	static View liveEntry(Activity main, String title) {
		for (AdapterView<?> grid : views(main.getWindow().getDecorView(), AdapterView.class)) {
			// Only the grid backed by LukuangAdapter holds the live entries. Each of its items is
			// cast to _LiveInfo and matched on its title, and the returned entry view is built
			// afresh.
			if (!(grid.getAdapter() instanceof LukuangAdapter))
				continue;
			LukuangAdapter adapter = (LukuangAdapter) grid.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++)
				if (title.equals(((_LiveInfo) adapter.getItem(i)).Title))
					return adapter.getView(i, null, grid);
		}
		throw new AssertionError("no live entry " + title);
	}

	@SuppressWarnings("unchecked")
	static <T> List<T> views(View root, Class<T> type) {
		// Walks the tree depth first, adding a matching root before its children, so results
		// follow the order in which the children are held.
		List<T> found = new ArrayList<>();
		if (type.isInstance(root))
			found.add((T) root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return found;
	}
}
