/*
 * Robolectric tests that drive the app from its home screen, left-menu grid, subscription editor
 * and news tab into column pages, resource lists and the by-day news list. They check what the
 * rows show and which requests the stub server records. The helpers at the bottom walk the view
 * tree and build rows straight from adapters, so rows that are not laid out can still be found.
 * They also send hand-made touch events to the views. Lists fill asynchronously, so each test
 * waits for its rows before acting. One test points http.proxyPort at a second server and, in a
 * finally block, points it back at the shared one.
 */
package com.nortedor.app110;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltato.liveplayer.PlayerPortraitActivity;
import com.google.gson.JsonObject;
import com.nortedor.app110.activity.ColumnListActivity;
import com.nortedor.app110.activity.JumpToWapActivity;
import com.nortedor.app110.activity.ResListActivity;
import com.nortedor.app110.activity.SearchNewsActivity;
import com.nortedor.app110.response.model._AD;
import com.nortedor.app110.response.model._Res;
import com.nortedor.app110.view.ColumnBaiJiaView;
import com.nortedor.app110.view.ColumnDefaultView;
import com.nortedor.app110.view.ColumnEduView;
import com.nortedor.app110.view.ColumnTopicView;
import com.nortedor.app110.view.MyGridView;
import com.nortedor.app110.view.calendar.CalendarView;
import com.nortedor.app110.view.listview.PullAndLoadListView;
import com.nortedor.app110.view.switchingpic.ViewFlow;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubserver.StubServer;

/** Column pages, resource lists and the news list with news by day. */
public class ResListTest extends AppTestBase {

	@Test
	public void leftMenuTopicOpensColumnPageWithAdsAndChildren() {
		MainActivity main = startApp();
		// leftMenuGrid picks the MyGridView whose adapter builds a row showing this text, and tap
		// then clicks that built row.
		tap(leftMenuGrid(main, "专题"), "专题");
		ColumnListActivity page = follow(ColumnListActivity.class);
		assertEquals("专题百家", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
		AdapterView<?> list = waitForList(page, R.id.ColumnListView);
		// The fragment placed in R.id.FrameLayout depends on the column's type, and this column
		// gets ColumnTopicView.
		assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.FrameLayout) instanceof ColumnTopicView);
		// carouselTitles stops at the first repeated title, so one title means the carousel has a
		// single ad that keeps coming round.
		assertEquals(List.of("白银新闻联播"), carouselTitles(page));
		tap(list, "平安白银");
		ResListActivity res = follow(ResListActivity.class);
		assertEquals("平安白银", ((TextView) res.findViewById(R.id.ColumnNameView)).getText().toString());
	}

	@Test
	public void leftMenuColumnListsPagesRefreshesAndOpensRows() {
		ResListActivity page = openLaw();
		// waitForRows needs exactly one PullAndLoadListView holding exactly 10 data rows, not
		// counting headers and footers.
		PullAndLoadListView list = waitForRows(page, 10);
		assertEquals("法治", ((TextView) page.findViewById(R.id.ColumnNameView)).getText().toString());
		View video = row(list, "法治在线：一起盗窃案的侦破");
		assertTrue(hasText(video, "2026-06-08 20:00:00") && hasText(video, "15:00") && hasText(video, "0跟帖"));
		assertTrue(hasText(row(list, "法治在线：电信网络诈骗案件追踪"), "1:02:05"));
		// The row that opens a web page instead of the player keeps its TimeLayout hidden.
		assertEquals(View.GONE, row(list, "法律援助进社区活动启动").findViewById(R.id.TimeLayout).getVisibility());
		scrollToEnd(list);
		// Scrolling to the last row asks for page 1, which adds two rows: 10 + 2 = 12.
		waitForRows(page, 12);
		assertTrue(hasText(row(list, "法治在线：食品安全执法检查"), "00:59"));
		// The number of page-0 requests is noted before the pull, so a refresh shows up as one
		// more page-0 request, with the list back to 10 rows.
		int pageZero = lawRequests("0");
		pull(list);
		waitFor("refresh", () -> lawRequests("0") > pageZero && rows(list) == 10);
		tap(list, "法治在线：一起盗窃案的侦破");
		assertEquals(PlayerPortraitActivity.class.getName(), nextStarted().getComponent().getClassName());
		tap(list, "法律援助进社区活动启动");
		assertEquals(JumpToWapActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aRecreatedColumnPageShowsItsListOnce() {
		tap(leftMenuGrid(startApp(), "法治"), "法治");
		// The activity is built from the intent the tap started, so the controller can recreate
		// it. Waiting again for exactly 10 rows fails if recreation adds the list a second time.
		ActivityController<ResListActivity> page = Robolectric.buildActivity(ResListActivity.class, nextStarted()).setup();
		waitForRows(page.get(), 10);
		page.recreate();
		waitForRows(page.get(), 10);
	}

	@Test
	public void pagingStopsAtTheLastPageAndDropsRowsRepeatedFromThePreviousPage() throws Exception {
		ResListActivity page = openLaw();
		PullAndLoadListView list = waitForRows(page, 10);
		// A newer item is published before the next page is asked for: page 1 then repeats the
		// last row of page 0.
		String data = new String(Files.readAllBytes(Paths.get("stubs/stubserver/data.json")), StandardCharsets.UTF_8)
				.replace(" {\"Guid\": \"c701\"", " {\"Guid\": \"c799\", \"Cid\": \"1007\", \"Tp\": \"3\", \"Title\": \"新发布\", "
						+ "\"PlayTime\": \"2026-06-09 08:00:00\"},\n {\"Guid\": \"c701\"");
		// The changed data goes to a temporary file. The property is set only while the second
		// server is built, so the shared server never reads that file.
		Path file = Files.createTempFile("data", ".json");
		Files.write(file, data.getBytes(StandardCharsets.UTF_8));
		System.setProperty("stubserver.data", file.toString());
		StubServer newer = new StubServer(0);
		System.clearProperty("stubserver.data");
		newer.start();
		// Pointing the proxy port at the new server makes the next page come from the changed
		// data.
		System.setProperty("http.proxyPort", String.valueOf(newer.getPort()));
		try {
			scrollToEnd(list);
			// Exactly one GetResList at the new server proves that page 1 was answered by it.
			waitFor("page 1", () -> newer.backend.getRequests("GetResList").size() == 1);
			// The count matches the unchanged data only if the row repeated from page 0 is not
			// added again.
			waitForRows(page, 12);
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
			newer.stop();
		}
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < rows(list); i++)
			titles.add(((_Res) list.getItemAtPosition(i + list.getHeaderViewsCount())).Title);
		// The set is as large as the list only when no title appears twice.
		assertEquals(titles.size(), new HashSet<>(titles).size());
		assertEquals("法治在线：食品安全执法检查", titles.get(11));
		// The short page ended paging: no footer, and the end of the list asks for nothing more.
		assertEquals(0, list.getFooterViewsCount());
		// Requests are counted before and after a last scroll with a fixed 300 ms wait. Nothing
		// changes that a waitFor could poll for.
		int asked = server.backend.getRequests("GetResList").size();
		scrollToEnd(list);
		settle(300);
		assertEquals(asked, server.backend.getRequests("GetResList").size());
	}

	@Test
	public void newsTabRowsOpenTheCalendarAndAPastDayShowsThatDaysNews() {
		MainActivity main = startApp();
		PullAndLoadListView list = newsList(main);
		View row = row(list, "6月20日白银新闻联播");
		assertTrue(hasText(row, "市委召开常委会议") && hasText(row, "我市高考安保工作部署到位"));
		Dialog calendar = openCalendar(list, "6月20日白银新闻联播");
		// The dialog opens on the current month, and btnLeft steps back one month per click until
		// June 2026. Months are compared as year*12+month so that years carry over. For example,
		// February 2027 gives 24325 against 24317 for June 2026, which takes eight clicks.
		Calendar shown = Calendar.getInstance();
		while (shown.get(Calendar.YEAR) * 12 + shown.get(Calendar.MONTH) > 2026 * 12 + Calendar.JUNE) {
			calendar.findViewById(R.id.btnLeft).performClick();
			shown.add(Calendar.MONTH, -1);
		}
		// Going right and then left returns to June, which checks both buttons. The header shows
		// the month without padding: "2026-6".
		calendar.findViewById(R.id.btRight).performClick();
		calendar.findViewById(R.id.btnLeft).performClick();
		assertEquals("2026-6", ((Button) calendar.findViewById(R.id.btCenter)).getText().toString());
		tapDay(calendar, 2026, Calendar.JUNE, 19);
		SearchNewsActivity day = follow(SearchNewsActivity.class);
		PullAndLoadListView dayList = waitForRows(day, 1);
		View only = row(dayList, "6月19日白银新闻联播");
		assertTrue(hasText(only, "全市安全生产大检查启动") && hasText(only, "白银至兰州城际公交开通"));
		// The last by-day request carries the tapped day unpadded, along with the news column's
		// Cid.
		JsonObject asked = last(server.backend.getRequests("GetResListByDay"));
		assertEquals("2026-6-19", asked.get("QueryDate").getAsString());
		assertEquals("1002", asked.get("Cid").getAsString());
	}

	@Test
	public void aNewsItemOpensItsPageUnderTheColumnName() {
		MainActivity main = startApp();
		View row = row(newsList(main), "6月20日白银新闻联播");
		// The TextView may have no click listener of its own, so the walk climbs through its
		// parents to the first view that has one.
		View item = null;
		for (TextView t : findAll(row, TextView.class))
			if (t.getText().toString().equals("我市高考安保工作部署到位"))
				item = t;
		while (!item.hasOnClickListeners())
			item = (View) item.getParent();
		item.performClick();
		JumpToWapActivity wap = follow(JumpToWapActivity.class);
		// The page title is the column's name, not the item's text.
		assertEquals("新闻", ((TextView) wap.findViewById(R.id.tvTitle)).getText().toString());
	}

	@Test
	public void aFutureDayIsRefusedAndTodayIsSearched() {
		MainActivity main = startApp();
		// Day 1 of next month is in the future. It gives a toast, starts nothing and leaves the
		// calendar open.
		Dialog calendar = openCalendar(newsList(main), "6月20日白银新闻联播");
		calendar.findViewById(R.id.btRight).performClick();
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		tapDay(calendar, next.get(Calendar.YEAR), next.get(Calendar.MONTH), 1);
		assertEquals("这一天还没有新闻哦", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		assertTrue(calendar.isShowing());
		// Stepping back to the current month lets today be tapped.
		calendar.findViewById(R.id.btnLeft).performClick();
		Calendar today = Calendar.getInstance();
		tapDay(calendar, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		SearchNewsActivity day = follow(SearchNewsActivity.class);
		waitFor("no news that day", () -> day.findViewById(R.id.NoResMsgView).getVisibility() == View.VISIBLE);
		// An accepted day closes the calendar.
		assertFalse(calendar.isShowing());
	}

	@Test
	public void anAnswerWithoutAListKeepsTheColumnsRows() throws Exception {
		PullAndLoadListView law = waitForRows(openLaw(), 10);
		// From here every answer is a 200 with Result 1 and no list, so loading the next page must
		// leave the 10 rows as they are.
		answerAllWith(200, "{\"Result\":\"1\"}");
		scrollToEnd(law);
		settle(1000);
		assertEquals(10, rows(law));
	}

	@Test
	public void anEmptyAnswerKeepsTheNewsAndTheDaysRows() throws Exception {
		MainActivity main = startApp();
		PullAndLoadListView news = newsList(main);
		Dialog calendar = openCalendar(news, "6月20日白银新闻联播");
		// This is the same month walk as in the calendar test, written as a for loop.
		for (Calendar c = Calendar.getInstance(); c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH) > 2026 * 12 + Calendar.JUNE; c.add(Calendar.MONTH, -1))
			calendar.findViewById(R.id.btnLeft).performClick();
		tapDay(calendar, 2026, Calendar.JUNE, 19);
		SearchNewsActivity day = follow(SearchNewsActivity.class);
		PullAndLoadListView dayList = waitForRows(day, 1);
		// With empty answers, a refresh of the day list and a further page of the news tab must
		// both keep their rows: 1 and 5.
		answerAllWith(200, "");
		pull(dayList);
		settle(1000);
		assertEquals(1, rows(dayList));
		scrollToEnd(news);
		settle(1000);
		assertEquals(5, rows(news));
	}

	@Test
	public void columnPagesShowTheChildViewOfTheirType() {
		MainActivity main = startApp();
		answered(); // the subscription list that the editor shows
		main.findViewById(R.id.StartOrderColumnBtn).performClick();
		waitFor("subscribed columns", () -> subscribed(main, "本地") != null);
		View local = subscribed(main, "本地");
		// The grid child's getLeft and getTop are relative to the grid, so its centre is touched
		// through the grid.
		float x = local.getLeft() + local.getWidth() / 2f, y = local.getTop() + local.getHeight() / 2f;
		touch((View) local.getParent(), MotionEvent.ACTION_DOWN, x, y);
		touch((View) local.getParent(), MotionEvent.ACTION_UP, x, y);
		ColumnListActivity normal = follow(ColumnListActivity.class);
		// A column of the default type lists its children in R.id.gridview.
		assertTrue(row(waitForList(normal, R.id.gridview), "区县动态") != null);
		assertTrue(normal.getSupportFragmentManager().findFragmentById(R.id.FrameLayout) instanceof ColumnDefaultView);
		assertEquals(List.of("热点反馈", "平安白银专题"), carouselTitles(normal));
		tap(leftMenuGrid(main, "百家"), "百家");
		ColumnListActivity baijia = follow(ColumnListActivity.class);
		assertTrue(row(waitForList(baijia, R.id.gridview), "记者李华") != null);
		assertTrue(baijia.getSupportFragmentManager().findFragmentById(R.id.FrameLayout) instanceof ColumnBaiJiaView);
		assertEquals("a column with no ads of its own shows none", 0, findAll(baijia.getWindow().getDecorView(), ViewFlow.class).size());
		tap(leftMenuGrid(main, "资讯"), "资讯");
		ColumnListActivity edu = follow(ColumnListActivity.class);
		tap(waitForList(edu, R.id.ColumnListView), "防骗指南");
		// The fragment is checked after the tap, once the list has loaded.
		assertTrue(edu.getSupportFragmentManager().findFragmentById(R.id.FrameLayout) instanceof ColumnEduView);
		assertEquals("防骗指南", ((TextView) follow(ResListActivity.class).findViewById(R.id.ColumnNameView)).getText().toString());
	}

	// ------------------------------------------------------------------ helpers

	/** The column of the subscription editor's grid showing the name, once laid out. */
	static View subscribed(MainActivity main, String name) {
		// A child counts only once its width is above 0, because the touch uses its real bounds.
		ViewGroup grid = (ViewGroup) main.findViewById(R.id.column_edit_grid_gv);
		if (grid != null)
			for (int i = 0; i < grid.getChildCount(); i++)
				if (hasText(grid.getChildAt(i), name) && grid.getChildAt(i).getWidth() > 0)
					return grid.getChildAt(i);
		return null;
	}

	/**
	 * An empty list throws IndexOutOfBoundsException, so callers first make sure a request was
	 * recorded.
	 */
	static <T> T last(List<T> items) {
		return items.get(items.size() - 1);
	}

	/** The list of the 新闻 tab, whatever its place among the user's tabs. */
	static PullAndLoadListView newsList(MainActivity main) {
		// Each current item of the adapter is tried in turn, with 300 ms after each. The loop
		// stops as soon as a list holding the news row appears, or at the adapter's count.
		for (int i = 0; i < main.vp.getAdapter().getCount() && newsListOrNull(main) == null; i++) {
			main.vp.setCurrentItem(i);
			settle(300);
		}
		// The list may fill after the loop, so the search is polled until it succeeds.
		waitFor("news rows", () -> newsListOrNull(main) != null);
		return newsListOrNull(main);
	}

	static PullAndLoadListView newsListOrNull(MainActivity main) {
		// Other tabs use the same list class, so the news list is the one that builds the known
		// news row.
		for (PullAndLoadListView l : findAll(main.getWindow().getDecorView(), PullAndLoadListView.class))
			if (l.getAdapter() != null && row(l, "6月20日白银新闻联播") != null)
				return l;
		return null;
	}

	/** Taps the date button of the row and returns the calendar dialog it shows. */
	static Dialog openCalendar(AdapterView<?> list, String title) {
		row(list, title).findViewById(R.id.ParentResDate).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Calendar.MONTH starts at 0, so June gives 5 + 1 and the header reads "2026-6".
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1),
				((Button) dialog.findViewById(R.id.btCenter)).getText().toString());
		return dialog;
	}

	/** Taps the cell of the day in the month the calendar shows (weeks start on Sunday). */
	static void tapDay(Dialog dialog, int year, int month, int day) {
		CalendarView cv = (CalendarView) dialog.findViewById(R.id.calendar);
		// A calendar that was never laid out is measured at a width of 700 with a free height, so
		// its cells get a size.
		if (cv.getWidth() == 0) {
			cv.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			cv.layout(0, 0, cv.getMeasuredWidth(), cv.getMeasuredHeight());
		}
		Calendar first = Calendar.getInstance();
		first.clear();
		first.set(year, month, 1);
		// Sunday is column 0. In 2026, June 1 falls on a Monday (DAY_OF_WEEK 2), so June 19 is
		// cell 2-1+19-1 = 19: row 19/7 = 2, column 19%7 = 5, a Friday.
		int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + day - 1;
		// 24dp above the six-week grid is kept for the header.
		int header = (int) (24 * cv.getResources().getDisplayMetrics().density);
		float cellHeight = (cv.getHeight() - header) / 6f;
		// The width is divided by 7 in integer arithmetic. At a width of 700, column 5 is tapped
		// at x 5.5*100 = 550.
		float x = (cell % 7 + 0.5f) * (cv.getWidth() / 7);
		float y = header + (cell / 7 + 0.5f) * cellHeight;
		touch(cv, MotionEvent.ACTION_DOWN, x, y);
		touch(cv, MotionEvent.ACTION_UP, x, y);
		// Idling the main looper runs what the tap posted, such as starting an activity or showing
		// a toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	ResListActivity openLaw() {
		MainActivity main = startApp();
		tap(leftMenuGrid(main, "法治"), "法治");
		return follow(ResListActivity.class);
	}

	/**
	 * Only GetResList requests whose Cid is 1007 and whose PIndex equals the page index are
	 * counted.
	 */
	static int lawRequests(String pageIndex) {
		int n = 0;
		for (JsonObject r : server.backend.getRequests("GetResList"))
			if (r.has("Cid") && "1007".equals(r.get("Cid").getAsString()) && pageIndex.equals(r.get("PIndex").getAsString()))
				n++;
		return n;
	}

	/** Data rows, without the list's headers and footers. */
	static int rows(AdapterView<?> list) {
		Adapter a = list.getAdapter();
		if (a == null)
			return 0;
		// HeaderViewListAdapter is unwrapped so that headers and footers are not counted. A list
		// with no adapter has 0 rows.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
	}

	static PullAndLoadListView waitForRows(Activity a, int count) {
		waitFor(count + " rows", () -> {
			List<PullAndLoadListView> lists = findAll(a.getWindow().getDecorView(), PullAndLoadListView.class);
			// Exactly one list must exist, so a page that builds a second list also fails the
			// wait.
			return lists.size() == 1 && rows(lists.get(0)) == count;
		});
		return findAll(a.getWindow().getDecorView(), PullAndLoadListView.class).get(0);
	}

	static void scrollToEnd(ListView list) {
		// The footer cannot be selected: the last row is.
		list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
		// The 50 ms idle lets what the scroll triggers reach the list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	static void touch(View v, int action, float x, float y) {
		// The down time is 0, and each event is recycled after it is dispatched.
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Touches the screen (a touch enters touch mode), scrolls the list to its top, pulls it down and lets go. */
	static void pull(ListView list) {
		// The root view's parent is put into touch mode by reflection, with no real touch.
		ReflectionHelpers.callInstanceMethod(list.getRootView().getParent(), "ensureTouchModeLocally",
				ClassParameter.from(boolean.class, true));
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		float x = list.getWidth() / 2f;
		// This is a drag of 395 pixels down from near the top, followed by the release.
		touch(list, MotionEvent.ACTION_DOWN, x, 5);
		touch(list, MotionEvent.ACTION_MOVE, x, 40);
		touch(list, MotionEvent.ACTION_MOVE, x, 400);
		touch(list, MotionEvent.ACTION_UP, x, 400);
	}

	static <T extends View> List<T> findAll(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		// The root itself is included, and children are visited depth first.
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	static boolean hasText(View root, String text) {
		for (TextView t : findAll(root, TextView.class))
			if (text.equals(t.getText().toString()))
				return true;
		return false;
	}

	/** The row the adapter builds for the item showing the text, or null. */
	static View row(AdapterView<?> list, String text) {
		Adapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// A fresh view is built for each position with no recycled view, so rows that are off
			// screen are found too.
			View v = a.getView(i, null, list);
			if (v != null && hasText(v, text))
				return v;
		}
		return null;
	}

	/** Taps the row showing the text. */
	static void tap(AdapterView<?> list, String text) {
		View v = row(list, text);
		assertNotNull("row " + text, v);
		// performClick returns true only when a click listener handled the click.
		assertTrue(v.performClick());
	}

	static AdapterView<?> leftMenuGrid(MainActivity main, String item) {
		for (MyGridView g : findAll(main.getWindow().getDecorView(), MyGridView.class))
			if (g.getAdapter() != null && row(g, item) != null)
				return g;
		// This fails at once, with no waiting.
		throw new AssertionError("no left-menu item " + item);
	}

	static AdapterView<?> waitForList(Activity a, int id) {
		// Waits until the view exists, has an adapter and holds at least one item.
		waitFor("list " + id, () -> a.findViewById(id) != null
				&& ((AdapterView<?>) a.findViewById(id)).getAdapter() != null
				&& ((AdapterView<?>) a.findViewById(id)).getAdapter().getCount() > 0);
		return (AdapterView<?>) a.findViewById(id);
	}

	static List<String> carouselTitles(Activity a) {
		List<String> titles = new ArrayList<>();
		List<ViewFlow> flows = findAll(a.getWindow().getDecorView(), ViewFlow.class);
		assertEquals(1, flows.size());
		ViewFlow flow = flows.get(0);
		// Reads at most ten positions and stops at the first title seen twice, so each ad of a
		// repeating carousel is listed once. Each image's tag holds its _AD.
		for (int i = 0; i < 10; i++) {
			View v = flow.getAdapter().getView(i, null, flow);
			String title = ((_AD) v.findViewById(R.id.imgView).getTag()).Title;
			if (titles.contains(title))
				break;
			titles.add(title);
		}
		return titles;
	}
}
