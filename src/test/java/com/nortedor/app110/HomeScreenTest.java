/*
 * Robolectric tests that start the home screen and check it against the index data it was opened
 * with. They cover one tab and one page per column, tabs and pager kept in step, and the page
 * class chosen per column. They also cover list paging and refresh, the carousel's timing, dots
 * and routing, network-failure toasts, the two-step back exit and swipe-to-close. Helpers read the
 * index from the activity's Intent, search view trees for widgets, and replay gestures as
 * MotionEvents with chosen times, so a gesture's speed is set by its duration. Several tests swap
 * every answer with answerAllWith and reset ShadowToast before counting toasts, so earlier toasts
 * are not counted.
 */
package com.nortedor.app110;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltato.liveplayer.LivePlayActivity;
import com.eltato.liveplayer.PlayerPortraitActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nortedor.app110.activity.ColumnListActivity;
import com.nortedor.app110.activity.HotReplyActivity;
import com.nortedor.app110.activity.JumpToWapActivity;
import com.nortedor.app110.activity.LiuLiangOrderActivity;
import com.nortedor.app110.activity.MicroObseractionWapActivity;
import com.nortedor.app110.activity.MicroObservationActivity;
import com.nortedor.app110.activity.OpinionWapActivity;
import com.nortedor.app110.activity.ResListActivity;
import com.nortedor.app110.adapter.ViewPagerListAdapter;
import com.nortedor.app110.response.model.Response_Index;
import com.nortedor.app110.response.model.Response_Login;
import com.nortedor.app110.response.model._AD;
import com.nortedor.app110.response.model._Res;
import com.nortedor.app110.view.ColumnBaiJiaView;
import com.nortedor.app110.view.ColumnDefaultView;
import com.nortedor.app110.view.ColumnEduView;
import com.nortedor.app110.view.ColumnTopicView;
import com.nortedor.app110.view.ResDefaultView;
import com.nortedor.app110.view.ResNewsView;
import com.nortedor.app110.view.ResOpinionView;
import com.nortedor.app110.view.listview.PullAndLoadListView;
import com.nortedor.app110.view.switchingpic.CircleFlowIndicator;
import com.nortedor.app110.view.switchingpic.IndexCommon;
import com.nortedor.app110.view.switchingpic.ViewFlow;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Home screen: column tabs and pages, top logo, ad carousel, leaving the app, swipe to close. */
public class HomeScreenTest extends AppTestBase {

	/** The page class each top-level column of the data gets. */
	private static final Map<String, Class<?>> PAGE_OF = new HashMap<>();
	static {
		// Ids 1001 and 1007 both map to ResDefaultView. Each column of the start-up index is
		// looked up by Cid, and an id missing here gives null, which fails the page-class check.
		PAGE_OF.put("1001", ResDefaultView.class);
		PAGE_OF.put("1002", ResNewsView.class);
		PAGE_OF.put("1003", ColumnDefaultView.class);
		PAGE_OF.put("1004", ColumnTopicView.class);
		PAGE_OF.put("1080", ResOpinionView.class);
		PAGE_OF.put("1005", ColumnBaiJiaView.class);
		PAGE_OF.put("1006", ColumnEduView.class);
		PAGE_OF.put("1007", ResDefaultView.class);
	}

	/**
	 * The tabs and pages are compared against the Response_Index passed in the Index_Data extra of
	 * the activity's Intent.
	 */
	private static Response_Index index(MainActivity main) {
		return (Response_Index) main.getIntent().getSerializableExtra("Index_Data");
	}

	/**
	 * The cast fails if the pager's adapter is not a ViewPagerListAdapter.
	 */
	private static ViewPagerListAdapter pages(MainActivity main) {
		return (ViewPagerListAdapter) main.vp.getAdapter();
	}

	/**
	 * The first child of the scrolling_tabs group holds one Button per column, in column order.
	 */
	private static LinearLayout tabs(MainActivity main) {
		return (LinearLayout) ((ViewGroup) main.findViewById(R.id.scrolling_tabs)).getChildAt(0);
	}

	/**
	 * Depth-first search that returns the first view of the given type, the root included, or null
	 * when the tree has none.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root))
			return (T) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				// A match deep inside an earlier child wins over any later sibling, so child order
				// decides which of several matches is returned.
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The page of the given column, once its view is built. */
	private static Fragment page(MainActivity main, String cid) {
		// Finds the page whose column_id argument equals cid, selects it in the pager and waits
		// until it has a view. A cid with no page ends in an AssertionError.
		for (int i = 0; i < pages(main).getCount(); i++) {
			Fragment f = pages(main).getItem(i);
			if (cid.equals(f.getArguments().getString("column_id"))) {
				main.vp.setCurrentItem(i);
				waitFor("page " + cid, () -> f.getView() != null);
				return f;
			}
		}
		throw new AssertionError("no page for column " + cid);
	}

	private static void touch(View view, int action, float x, float y, long time) {
		// Each event gets the given event time and a down time of 0, so the spacing of the times
		// sets the speed a receiver measures.
		MotionEvent e = MotionEvent.obtain(0, time, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A drag from (x0, y0) to (x1, y1) taking the given time, in five moves. */
	private static void drag(View view, float x0, float y0, float x1, float y1, long millis) {
		// Times start from the current uptime so they line up with the looper's clock.
		long t = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, x0, y0, t);
		// Five evenly spaced moves. For drag(vp, 300, 200, 40, 200, 100), x goes 248, 196, 144,
		// 92, 40 at 20 ms steps, then UP at x 40 after 100 ms.
		for (int i = 1; i <= 5; i++)
			touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, t + millis * i / 5);
		touch(view, MotionEvent.ACTION_UP, x1, y1, t + millis);
	}

	@Test
	public void homeShowsATabAndAPagePerColumn() {
		MainActivity main = startApp();
		Response_Index index = index(main);
		// The tab count, page count and column count must agree, and each tab's label and page
		// class follow the column at the same index.
		assertEquals(index.CList.size(), tabs(main).getChildCount());
		assertEquals(index.CList.size(), pages(main).getCount());
		for (int i = 0; i < index.CList.size(); i++) {
			assertEquals(index.CList.get(i).Cname, ((Button) tabs(main).getChildAt(i)).getText().toString());
			assertEquals(PAGE_OF.get(index.CList.get(i).Cid), pages(main).getItem(i).getClass());
		}
		assertTrue(tabs(main).getChildAt(0).isSelected());
		// A 260-pixel leftward drag in 100 ms pages forward once, and the selection moves from tab
		// 0 to tab 1.
		drag(main.vp, 300, 200, 40, 200, 100);
		settle(300);
		assertEquals(1, main.vp.getCurrentItem());
		assertTrue(tabs(main).getChildAt(1).isSelected());
		assertFalse(tabs(main).getChildAt(0).isSelected());
		// Tapping the fourth tab jumps the pager straight to index 3, which needs at least four
		// columns in the data.
		tabs(main).getChildAt(3).performClick();
		assertEquals(3, main.vp.getCurrentItem());
		assertTrue(tabs(main).getChildAt(3).isSelected());
		ImageView logo = (ImageView) main.findViewById(R.id.LogoImage);
		// The logo from the index arrives later, so the test waits for a BitmapDrawable.
		waitFor("the top logo", () -> logo.getDrawable() instanceof BitmapDrawable);

		// With TopLogoUrl null, a second MainActivity built from the same Intent shows the biaoti
		// drawable as the logo's background.
		index.TopLogoUrl = null;
		Intent intent = new Intent(main.getIntent()).putExtra("Index_Data", index);
		View title = Robolectric.buildActivity(MainActivity.class, intent).setup().get().findViewById(R.id.LogoImage);
		assertEquals(R.drawable.biaoti, shadowOf(title.getBackground()).getCreatedFromResId());
	}

	@Test
	public void unreadableColumnListOnReturnKeepsTheHomeScreen() throws Exception {
		MainActivity main = startApp();
		// Lets the screen's own start-up requests be answered before every answer becomes an HTML
		// page.
		settle(1000);
		int count = pages(main).getCount();
		answerAllWith(200, "<html>error</html>");
		// With the flag set, onResume reloads the column list. The unreadable answer must only
		// raise the net_error toast and leave the page count unchanged.
		MainActivity.userSubscribeColumnChanged = true;
		main.onResume(); // as the column editor does when it closes after a change
		waitFor("the network error", () -> main.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(count, pages(main).getCount());
	}

	@Test
	public void pageIsChosenByColumnTypeAndChildCount() {
		MainActivity main = startApp();
		// Each row is Tp, ChildCount and the expected page class. Tp 9 expects no page at all, so
		// that column is left out of the expected list. Tp 1 and 5 switch to ColumnDefaultView
		// once ChildCount is non-zero.
		String[][] columns = { { "1", "0", "ResDefaultView" }, { "1", "2", "ColumnDefaultView" },
				{ "5", "0", "ResNewsView" }, { "5", "2", "ColumnDefaultView" }, { "2", "2", "ColumnTopicView" },
				{ "4", "2", "ColumnBaiJiaView" }, { "3", "2", "ColumnEduView" }, { "6", "0", "ResOpinionView" },
				{ "9", "0", null }, { "2", "0", "ResDefaultView" } };
		StringBuilder json = new StringBuilder("{ADList:[],ResList:[],CList:[");
		// Gson accepts this lenient JSON with single quotes and unquoted keys. The last row closes
		// the array and the object, ending ...Tp:'2',ChildCount:'0'}]}.
		for (String[] c : columns)
			json.append("{Cid:'1',Cname:'c',Tp:'").append(c[0]).append("',ChildCount:'").append(c[1]).append("'}")
					.append(c == columns[columns.length - 1] ? "]}" : ",");
		Response_Index index = new Gson().fromJson(json.toString(), Response_Index.class);
		// A fresh adapter on the activity's fragment manager tests the page choice apart from the
		// live pager.
		ViewPagerListAdapter adapter = new ViewPagerListAdapter(main, main.getSupportFragmentManager(), index);
		List<String> got = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			got.add(adapter.getItem(i).getClass().getSimpleName());
		List<String> expected = new ArrayList<>();
		for (String[] c : columns)
			if (c[2] != null)
				expected.add(c[2]);
		assertEquals(expected, got);
		// The first page, a resource list, gets a Res_List argument, and the second, a column
		// page, gets no Switch_AD_List.
		assertTrue(adapter.getItem(0).getArguments().containsKey("Res_List"));
		assertFalse(adapter.getItem(1).getArguments().containsKey("Switch_AD_List"));
	}

	/**
	 * Counts data rows only, leaving out header and footer views such as the pull-to-refresh
	 * header.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void firstPageLoadsMoreAndRefreshes() {
		MainActivity main = startApp();
		PullAndLoadListView list = find(page(main, "1001").getView(), PullAndLoadListView.class);
		// The first answer for column 1001 is expected to fill ten rows.
		waitFor("the first rows", () -> list.getAdapter() != null && rows(list) == 10);
		// Up to six upward drags are tried, stopping once 13 rows show. The next page is expected
		// to add three rows, so a load that never comes leaves the count below 13.
		for (int i = 0; i < 6 && rows(list) < 13; i++) {
			drag(list, 100, 500, 100, 20, 1000);
			// Advancing the main looper 100 ms lets the list's scroll and load-more callbacks run
			// before the next drag.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			settle(300);
		}
		assertEquals(13, rows(list));
		// Back at the top, a 400-pixel downward drag starts a refresh. The header reads 正在刷新…
		// until the answer comes, then returns to 下拉刷新.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		drag(list, 100, 50, 100, 450, 200);
		TextView header = (TextView) list.getChildAt(0);
		assertEquals("正在刷新…", header.getText().toString());
		waitFor("the refresh", () -> "下拉刷新".equals(header.getText().toString()));
		// The refresh is checked through the backend's last GetResList request, which must be
		// column 1001 at page index 0. The list then drops back to ten rows.
		JsonObject refresh = server.backend.getRequests("GetResList").get(server.backend.getRequests("GetResList").size() - 1);
		assertEquals("1001", refresh.get("Cid").getAsString());
		assertEquals("0", refresh.get("PIndex").getAsString());
		assertEquals(10, rows(list));
	}

	/** Records which dot the indicator draws filled. */
	private static int filledDot(CircleFlowIndicator dots) {
		// Single-element arrays let the anonymous Canvas write back results. n counts circles in
		// draw order, and filled keeps the index of the last one drawn with FILL style, or -1 if
		// none was.
		int[] filled = { -1 };
		int[] n = { 0 };
		// The overridden drawCircle records calls instead of painting, and the bitmap only gives
		// the Canvas a surface.
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				if (paint.getStyle() == Paint.Style.FILL)
					filled[0] = n[0];
				n[0]++;
			}
		};
		dots.draw(canvas);
		return filled[0];
	}

	private static ViewFlow carousel(MainActivity main) {
		// The carousel lives in the page of the first column. A missing adapter means no ads were
		// bound.
		ViewFlow flow = find(page(main, index(main).CList.get(0).Cid).getView(), ViewFlow.class);
		assertTrue(flow.getAdapter() != null);
		return flow;
	}

	@Test
	public void carouselAdvancesEveryFourSecondsAndBySwipe() {
		MainActivity main = startApp();
		ViewFlow flow = carousel(main);
		CircleFlowIndicator dots = find((View) flow.getParent(), CircleFlowIndicator.class);
		int ads = index(main).ADList.size();
		int start = flow.getSelectedItemPosition();
		// The flow's position may go past the ad count, so only its remainder is checked to point
		// at the first ad.
		assertEquals(0, start % ads);
		assertEquals(0, filledDot(dots));
		// The position is unchanged at 3900 ms and has moved once by 4100 ms, which places the
		// auto-advance delay between those times.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
		assertEquals(start, flow.getSelectedItemPosition());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(start + 1, flow.getSelectedItemPosition());
		assertEquals(1, filledDot(dots));
		// A leftward swipe moves one ad forward and a rightward one moves back, and each time the
		// filled dot follows.
		drag(flow, 300, 50, 60, 50, 100);
		assertEquals(start + 2, flow.getSelectedItemPosition());
		assertEquals(2, filledDot(dots));
		drag(flow, 60, 50, 300, 50, 100);
		assertEquals(start + 1, flow.getSelectedItemPosition());
		assertEquals(1, filledDot(dots));
	}

	/** Taps the carousel's ad at the given index. */
	private static void tapAd(ViewFlow flow, int ads, int ad) {
		// Position ads*1000+ad, for example 3001 for ad 1 of 3, has ad as its remainder, as the
		// carousel's positions are read by remainder above.
		flow.setSelection(ads * 1000 + ad);
		// The tap goes to the imgView child of the selected item, not to the item itself.
		flow.getSelectedView().findViewById(R.id.imgView).performClick();
	}

	@Test
	public void tappingAnAdOpensItsScreen() {
		MainActivity main = startApp();
		ViewFlow flow = carousel(main);
		List<_AD> ads = index(main).ADList;
		Map<String, Class<? extends Activity>> screen = new HashMap<>();
		screen.put("1", ResListActivity.class);
		screen.put("2", JumpToWapActivity.class);
		screen.put("3", PlayerPortraitActivity.class);
		for (int i = 0; i < ads.size(); i++) {
			_AD ad = ads.get(i);
			tapAd(flow, ads.size(), i);
			// A live ad (Tp 4) whose EndTime has the prefix checked here must show the
			// not-yet-started toast and open nothing. Other Tp 4 ads open LivePlayActivity with
			// their Url as LiveURL, and Tp 1 to 3 open the screen mapped above.
			if (ad.Tp.equals("4") && ad.EndTime.startsWith("2020")) {
				assertEquals(ad.Title + "将于" + ad.StartTime + "开始直播，敬请关注！", ShadowToast.getTextOfLatestToast());
				assertEquals(null, nextStarted());
			} else if (ad.Tp.equals("4")) {
				assertEquals(ad.Url, follow(LivePlayActivity.class).getIntent().getStringExtra("LiveURL"));
			} else {
				follow(screen.get(ad.Tp));
			}
		}
	}

	/**
	 * Only the fields named in the JSON are filled, so each call below sets just the fields its
	 * route reads.
	 */
	private static _AD ad(String json) {
		return new Gson().fromJson(json, _AD.class);
	}

	@Test
	public void adRoutingByType() {
		MainActivity main = startApp();
		IndexCommon common = new IndexCommon(main);
		// Tp 6 opens the column list and Tp 9 the resource list, both for the given Cid.
		common.SwitchingTypeClick(ad("{Tp:'6',Cid:'1004',PCname:'专题'}"));
		follow(ColumnListActivity.class);
		common.SwitchingTypeClick(ad("{Tp:'9',Cid:'1002',PCname:'新闻'}"));
		follow(ResListActivity.class);
		// an article or video opened from an ad knows its type (the reply share reads it)
		common.SwitchingTypeClick(ad("{Tp:'2',Guid:'r103',Cid:'1001',Url:'http://h/page/r103.html'}"));
		// The _Res passed as Res_Info carries Tp 3 for an article ad (Tp 2) and Tp 1 for a video
		// ad (Tp 3), so the ad's type is translated, not copied.
		assertEquals("3", ((_Res) nextStarted().getSerializableExtra("Res_Info")).Tp);
		common.SwitchingTypeClick(ad("{Tp:'3',Guid:'r105',Cid:'1001',Url:'http://h/v.m3u8'}"));
		assertEquals("1", ((_Res) nextStarted().getSerializableExtra("Res_Info")).Tp);
		// Tp 10 opens a web page whose URL gains tel, imsi, app and os parameters. A URL without a
		// query first gets ?1=1, while one that already has a query is extended with &tel=.
		common.SwitchingTypeClick(ad("{Tp:'10',Title:'政务',Url:'http://h/page/z.html'}"));
		String url = nextStarted().getStringExtra("Jump_Wap_Url");
		assertTrue(url, url.startsWith("http://h/page/z.html?1=1&tel=") && url.endsWith("&app=Nortedor&os=Android")
				&& url.contains("&imsi="));
		common.SwitchingTypeClick(ad("{Tp:'10',Url:'http://h/p.html?a=b'}"));
		assertTrue(nextStarted().getStringExtra("Jump_Wap_Url").startsWith("http://h/p.html?a=b&tel="));
		// Tp 11 to 15 each open one fixed screen, checked by the class name of the started
		// Intent's component.
		Object[][] screens = { { "11", LiuLiangOrderActivity.class }, { "12", HotReplyActivity.class },
				{ "13", OpinionWapActivity.class }, { "14", MicroObservationActivity.class },
				{ "15", MicroObseractionWapActivity.class } };
		for (Object[] s : screens) {
			common.SwitchingTypeClick(ad("{Tp:'" + s[0] + "',Cid:'1080',Guid:'o801',Title:'t',Url:'http://h/x.html'}"));
			assertEquals(((Class<?>) s[1]).getName(), nextStarted().getComponent().getClassName());
		}
		// Tp 5 compares StartTime with now. A start still ahead gives the toast with title and
		// start time, and a start already past opens LivePlayActivity.
		common.SwitchingTypeClick(ad("{Tp:'5',Title:'路况',Url:'u',StartTime:'2098-01-01 00:00:00',EndTime:'2099-01-01 00:00:00'}"));
		assertEquals("路况将于2098-01-01 00:00:00开始直播，敬请关注！", ShadowToast.getTextOfLatestToast());
		common.SwitchingTypeClick(ad("{Tp:'5',Title:'路况',Url:'u',StartTime:'2020-01-01 00:00:00',EndTime:'2099-01-01 00:00:00'}"));
		assertEquals(LivePlayActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/**
	 * Opens the home screen with the pages of 本地 and of the left menu's 专题, 百家 and 资讯 (one of
	 * each column page) while every request gets the given answer, and waits for that many toasts.
	 */
	private static MainActivity columnPagesAnswered(int status, String body, int toasts) throws Exception {
		// Starting the splash screen runs the real start-up. Its next started Intent carries the
		// index and login data for the home screen.
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent[] home = new Intent[1];
		waitFor("the home screen", () -> (home[0] = nextStarted()) != null);
		Response_Index index = (Response_Index) home[0].getSerializableExtra("Index_Data");
		// Only column 1003 stays, and the second login column's child columns are appended, giving
		// one page of each column kind.
		index.CList.removeIf(c -> !"1003".equals(c.Cid));
		index.CList.addAll(((Response_Login) home[0].getSerializableExtra("Login_Info")).CList.get(1).CList);
		// Answers are swapped before MainActivity is built, so every request it makes, the
		// subscription list included, meets the given answer.
		answerAllWith(status, body);
		// The splash screen's toasts are cleared so the count covers only this screen.
		ShadowToast.reset();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, home[0].putExtra("Index_Data", index)).setup().get();
		// Waits for at least the given number of toasts, lets 300 ms pass, then requires exactly
		// that number, so an extra late toast fails the test.
		waitFor(toasts + " toasts", () -> ShadowToast.shownToastCount() >= toasts);
		settle(300);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(main.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
		return main;
	}

	/** Taps the carousel's first ad, a column's, and checks that its toast, the given one, says the network failed. */
	private static void columnAdSaysNetError(MainActivity main, int toasts) {
		// Ad 0 is expected to be a column ad. The expected count is the running total since the
		// last reset, so callers pass one more than the screen's own toasts.
		tapAd(carousel(main), index(main).ADList.size(), 0);
		waitFor("the ad's toast", () -> ShadowToast.shownToastCount() == toasts);
		assertEquals(main.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
		// No screen is started when the column request fails.
		assertNull(nextStarted());
	}

	@Test
	public void columnPagesAndAColumnAdSayAnEmptyAnswerFailed() throws Exception {
		// the subscription list and the four pages say so, then the ad
		columnAdSaysNetError(columnPagesAnswered(200, "", 5), 6);
	}

	@Test
	public void columnPagesAndAColumnAdSayAFailedRequestFailed() throws Exception {
		// A 500 status with an empty body must give the same five page toasts and the ad's sixth
		// as an empty 200 answer.
		columnAdSaysNetError(columnPagesAnswered(500, "", 5), 6);
	}

	@Test
	public void columnPagesSayAColumnWithoutChildrenFailed() throws Exception {
		// A CInfo answer with ChildCount 2 but no child list gives four toasts, one fewer than the
		// failing answers.
		columnPagesAnswered(200, "{\"CInfo\":{\"Cid\":\"1004\",\"Cname\":\"专题\",\"ChildCount\":\"2\"}}", 4);
	}

	@Test
	public void aColumnAdSaysAnErrorPageFailed() throws Exception {
		MainActivity main = startApp();
		settle(1000); // the home screen's own answers
		answerAllWith(200, "<html>error</html>");
		// Reset after the swap, so the ad's toast is the only one counted.
		ShadowToast.reset();
		columnAdSaysNetError(main, 1);
	}

	private static void back(Activity activity) {
		// Both down and up are sent, so back handling that reacts to either event is reached.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Thrown instead of ending the JVM when the app calls System.exit. */
	private static class ExitCalled extends SecurityException {
	}

	@Test
	public void backTwiceLeavesTheApp() {
		MainActivity main = startApp();
		back(main);
		// The first back only shows the press-again toast and keeps the activity open.
		assertEquals("再按一次退出白银手机台", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		SecurityManager saved = System.getSecurityManager();
		// The replacement manager allows every permission but turns System.exit into ExitCalled.
		// This lets the second back be observed without ending the test JVM, and the saved manager
		// is restored in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new ExitCalled();
			}
		});
		try {
			back(main);
			// Reaching this line means the second back did not call System.exit.
			fail("the app did not end");
		} catch (ExitCalled e) {
			// the app ends its process
		} finally {
			System.setSecurityManager(saved);
		}
	}

	/** Opens a screen from the carousel and checks that a fast horizontal swipe closes it. */
	private static void swipeCloses(Activity screen) {
		// Drags go to the decor view so the whole window receives them.
		View content = screen.getWindow().getDecorView();
		// A 50-pixel move in 100 ms is too short and a 220-pixel move over 3000 ms too slow. Only
		// the 220-pixel move in 150 ms must finish the screen.
		drag(content, 60, 300, 110, 300, 100);
		assertFalse("a short swipe", screen.isFinishing());
		drag(content, 60, 300, 280, 300, 3000);
		assertFalse("a slow swipe", screen.isFinishing());
		drag(content, 60, 300, 280, 300, 150);
		assertTrue("a fast swipe", screen.isFinishing());
	}

	@Test
	public void fastHorizontalSwipeClosesTheScreen() {
		MainActivity main = startApp();
		ViewFlow flow = carousel(main);
		int ads = index(main).ADList.size();
		// Ads 1 and 2 are expected to be an article and a video, giving one web screen and one
		// player screen to close.
		tapAd(flow, ads, 1);
		swipeCloses(follow(JumpToWapActivity.class));
		tapAd(flow, ads, 2);
		swipeCloses(follow(PlayerPortraitActivity.class));
	}
}
