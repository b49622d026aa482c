/*
 * Exercises the micro-observation screens against the StubServer backend. They cover one tab and
 * list page per subscribed keyword under the ads, the keyword editor with its hot grid and limit,
 * the per-keyword list, the type filter, item pages, and paging and refresh. open puts the wanted
 * keywords into the server's list for the app's user before the screen asks for them and keeps the
 * old contents, which restoreKeywords puts back after each test because the shared backend lives
 * on between tests. Views are read back through their adapters, and requests are checked with
 * sent, counting only those recorded after a size taken before the action.
 */
package com.nortedor.app110;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.nortedor.app110.activity.MicroObseractionWapActivity;
import com.nortedor.app110.activity.MicroObserationListActivity;
import com.nortedor.app110.activity.MicroObservationActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

public class MicroObservationTest extends ObservationTestBase {
	/**
	 * Null until open runs; restoreKeywords skips when it is null, so tests that bypass open leave
	 * the server's list as it was.
	 */
	private List<String> savedKeywords;

	/** The keywords the server keeps for the app's user. */
	private static List<String> keywords() {
		// The user is found from the latest LoginNew request: the key starts as "anonymous" and
		// each non-empty IMEI, IMSI and Tel in turn replaces it, so the last one present wins; a
		// login with IMEI "a", IMSI "" and Tel "b" picks "b". Callers change the returned list in
		// place.
		List<JsonObject> logins = server().backend.getRequests("LoginNew");
		JsonObject q = logins.get(logins.size() - 1);
		String key = "anonymous";
		for (String k : new String[] { "IMEI", "IMSI", "Tel" })
			if (q.has(k) && !q.get(k).getAsString().isEmpty())
				key = q.get(k).getAsString();
		Backend.User u = server().backend.getUser(key);
		return u.keywords;
	}

	/** Starts the app with these keywords on the server and opens micro-observation. */
	private MicroObservationActivity open(String... keys) {
		MainActivity main = startApp();
		// The copy, clear and refill run under the backend's lock, as one step for any code that
		// also locks it; the copy comes first because clear empties that same list.
		synchronized (server().backend) {
			savedKeywords = new ArrayList<>(keywords());
			keywords().clear();
			keywords().addAll(Arrays.asList(keys));
		}
		openFunction(main, "微观察");
		MicroObservationActivity mo = follow(MicroObservationActivity.class);
		waitFor("keywords", () -> !server().backend.getRequests("GetObserveKeyList").isEmpty());
		settle(300);
		return mo;
	}

	@After
	public void restoreKeywords() {
		if (savedKeywords != null)
			synchronized (server().backend) {
				keywords().clear();
				keywords().addAll(savedKeywords);
			}
	}

	private static List<String> tabs(MicroObservationActivity mo) {
		// The strip is the first child of scrolling_tabs and holds one TextView per keyword, in
		// tab order.
		ViewGroup strip = (ViewGroup) ((ViewGroup) mo.findViewById(R.id.scrolling_tabs)).getChildAt(0);
		List<String> t = new ArrayList<>();
		for (int i = 0; i < strip.getChildCount(); i++)
			t.add(((android.widget.TextView) strip.getChildAt(i)).getText().toString());
		return t;
	}

	private static ListView page(MicroObservationActivity mo, int i) {
		// The fragment's view is null until the fragment has built it, and page then returns null,
		// which waitForRows treats as not ready yet.
		View v = ((FragmentPagerAdapter) mo.vp.getAdapter()).getItem(i).getView();
		return v == null ? null : (ListView) v.findViewById(R.id.ResListView);
	}

	private static List<String> titles(ListView list) {
		return texts(list, R.id.ResTitleView);
	}

	private static ViewGroup editorList(MicroObservationActivity mo, int id) {
		return mo.findViewById(id);
	}

	private static List<String> names(ViewGroup keys) {
		List<String> t = new ArrayList<>();
		for (int i = 0; i < keys.getChildCount(); i++)
			t.add(text(keys.getChildAt(i), R.id.ColumnNameView));
		return t;
	}

	private static void closeEditor(MicroObservationActivity mo) {
		mo.findViewById(R.id.CloseCurFragmentBtn).performClick();
		animate();
		settle(300);
	}

	/** Taps a type in the type menu of the title bar. */
	private static void chooseType(android.app.Activity a, int index) {
		// The right title-bar button opens the type menu; the row at index, the type's place in
		// the menu, is built from its adapter and tapped.
		a.findViewById(R.id.ivRightImage).performClick();
		ListView types = a.findViewById(R.id.ProvinceListView);
		types.getAdapter().getView(index, null, types).performClick();
	}

	@Test
	public void homeShowsATabAndAPageOfItemsPerKeywordUnderTheAds() {
		MicroObservationActivity mo = open("白银", "黄河");
		assertEquals(Arrays.asList("白银", "黄河"), tabs(mo));
		waitForRows("白银 items", page(mo, 0), 9);
		waitForRows("黄河 items", page(mo, 1), 3);
		assertEquals("白银市着力打造西部物流枢纽", titles(page(mo, 0)).get(0));
		assertEquals(Arrays.asList("黄河白银段水质持续向好", "黄河边的日落", "黄河石林羊皮筏子漂流"), titles(page(mo, 1)));
		// the ads of position 8 head each page
		assertTrue(sent("GetAdvertisingInfo", 0, "Tp").contains("8"));
		assertEquals(2, page(mo, 0).getHeaderViewsCount());
	}

	@Test
	public void withoutKeywordsTheEditorOpensAndItsKeywordsAreSavedAndBecomeTabs() {
		MicroObservationActivity mo = open();
		ViewGroup hot = editorList(mo, R.id.HotKeyListGridView);
		assertEquals(View.VISIBLE, mo.findViewById(R.id.TellUserToOrderKeyWord).getVisibility());
		assertEquals(Arrays.asList("白银", "黄河", "景泰", "会宁"), names(hot));
		// Each tap moves a keyword from the hot grid to the front of the user's list: 黄河 goes
		// first, 白银 is then at index 0 of the shrunken grid, and the list reads 白银, 黄河.
		hot.getChildAt(1).performClick();
		hot.getChildAt(0).performClick();
		assertEquals(Arrays.asList("白银", "黄河"), names(editorList(mo, R.id.UserKeyListLayout)));
		// Counted before closing so that sent sees only the save made by closing; the keywords
		// travel comma-joined in one KeyWords field.
		int saves = server().backend.getRequests("UpdateObservationKeyWord").size();
		closeEditor(mo);
		waitFor("saved", () -> sent("UpdateObservationKeyWord", saves, "KeyWords").equals(Arrays.asList("白银,黄河")));
		assertEquals(Arrays.asList("白银", "黄河"), keywords());
		waitFor("tabs", () -> tabs(mo).equals(Arrays.asList("白银", "黄河")));
		waitForRows("黄河 items", page(mo, 1), 3);
	}

	@Test
	public void editorDeletesAddsUpToMaxNumAndTabsReload() {
		MicroObservationActivity mo = open("白银", "黄河", "景泰", "石林", "靖远");
		mo.findViewById(R.id.StartOrderKeyBtn).performClick();
		animate();
		ViewGroup mine = editorList(mo, R.id.UserKeyListLayout), hot = editorList(mo, R.id.HotKeyListGridView);
		// With five subscribed, only 会宁 of the hot keywords is left in the grid; five is the
		// limit, so this tap is refused with a toast and the grid stays as it was.
		hot.getChildAt(0).performClick();
		assertEquals("您最多可以设置5个关键字，请删除不需要的关键字后再订阅", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("会宁"), names(hot));
		// Index 3 is 石林, which is not a hot keyword, yet deleting it appends it to the hot grid;
		// tapping 会宁 then puts 会宁 at the front of the user's list.
		mine.getChildAt(3).findViewById(R.id.DeleteBtn).performClick();
		assertEquals(Arrays.asList("会宁", "石林"), names(hot));
		hot.getChildAt(0).performClick();
		assertEquals(Arrays.asList("会宁", "白银", "黄河", "景泰", "靖远"), names(mine));
		int saves = server().backend.getRequests("UpdateObservationKeyWord").size();
		closeEditor(mo);
		waitFor("saved", () -> sent("UpdateObservationKeyWord", saves, "KeyWords").equals(Arrays.asList("会宁,白银,黄河,景泰,靖远")));
		waitFor("tabs", () -> tabs(mo).equals(Arrays.asList("会宁", "白银", "黄河", "景泰", "靖远")));
		waitForRows("会宁 items", page(mo, 0), 2);
	}

	@Test
	public void aKeywordOfTheEditorOpensItsListWithItsTypeFilterAndTheAdsOfPosition9() {
		MicroObservationActivity mo = open("白银");
		mo.findViewById(R.id.StartOrderKeyBtn).performClick();
		animate();
		// Counted first so the check below sees only the list activity's ad request, which asks
		// for position 9 alone.
		int ads = server().backend.getRequests("GetAdvertisingInfo").size();
		editorList(mo, R.id.UserKeyListLayout).getChildAt(0).findViewById(R.id.ColumnNameView).performClick();
		MicroObserationListActivity list = follow(MicroObserationListActivity.class);
		assertEquals("白银", text(list.getWindow().getDecorView(), R.id.ColumnNameView));
		ListView rows = list.findViewById(R.id.ResListView);
		waitForRows("白银 items", rows, 9);
		assertEquals(Arrays.asList("9"), sent("GetAdvertisingInfo", ads, "Tp"));
		assertEquals(2, rows.getHeaderViewsCount());
		// Index 4 is 微博 in the menu order listed in the next test; the title-bar button then shows
		// that name.
		chooseType(list, 4);
		waitForRows("微博 items", rows, 1);
		assertEquals("白银暴雨过后现双彩虹", titles(rows).get(0));
		assertEquals("微博", text(list.getWindow().getDecorView(), R.id.ivRightImage));
	}

	@Test
	public void eachTypeReloadsEveryKeywordPageWithThatType() {
		String[] keys = { "白银", "黄河", "景泰", "石林", "靖远", "会宁" };
		MicroObservationActivity mo = open(keys);
		waitForRows("白银 items", page(mo, 0), 9);
		String[] names = { "全部", "新闻", "论坛", "博客", "微博", "贴吧", "搜索引擎", "贴吧+论坛" };
		// Going from the last type down to 0 leaves 全部 chosen, after which page 0 returns to its
		// nine items.
		for (int type = names.length - 1; type >= 0; type--) {
			answered(); // every page's list of the type before is in before the next type is chosen
			int before = server().backend.getRequests("GetMicroObservationList").size();
			chooseType(mo, type);
			assertEquals(names[type], text(mo.getWindow().getDecorView(), R.id.ivRightImage));
			// At least four reloads are awaited for six keywords, because not every page has been
			// built by the pager at this point.
			waitFor("pages reloaded", () -> sent("GetMicroObservationList", before, "KeyWord").size() >= 4);
			answered();
			if (type == 1) {
				// pages not yet shown load with the type chosen
				mo.vp.setCurrentItem(5);
				waitFor("会宁 news", () -> rows(page(mo, 5)).size() == 1); // the page's list as the pager shows it now
				assertEquals("会宁教育再创佳绩", titles(page(mo, 5)).get(0));
				mo.vp.setCurrentItem(0);
				waitFor("白银 news", () -> rows(page(mo, 0)).size() == 2);
			}
			// Every list request since the choice carries the type index as Tp, e.g. "3" while 博客
			// is chosen.
			assertTrue(sent("GetMicroObservationList", before, "Tp").stream().allMatch(("" + type)::equals));
		}
		waitForRows("白银 items again", page(mo, 0), 9);
	}

	@Test
	public void aPageFirstShownWithoutItemsShowsTheItemsOfTheNextType() {
		MicroObservationActivity mo = open("白银", "黄河", "景泰", "石林", "靖远", "会宁");
		waitForRows("白银 items", page(mo, 0), 9);
		// Type 2 is 论坛 and 会宁 has no such items, so its page, first shown under that type, shows
		// NoResMsgView; choosing 全部 must then bring its two items and make the list visible again.
		chooseType(mo, 2);
		mo.vp.setCurrentItem(5);
		waitFor("no 会宁 forum posts", () -> ((View) page(mo, 5).getParent()).findViewById(R.id.NoResMsgView).getVisibility() == View.VISIBLE);
		chooseType(mo, 0);
		waitForRows("会宁 items", page(mo, 5), 2);
		assertEquals(View.VISIBLE, page(mo, 5).getVisibility());
	}

	@Test
	public void anItemOpensItsPageWithImsiAndClientFlagAndItsLinksOpenOutside() {
		MicroObservationActivity mo = open("黄河");
		waitForRows("黄河 items", page(mo, 0), 3);
		rows(page(mo, 0)).get(1).performClick();
		MicroObseractionWapActivity wap = follow(MicroObseractionWapActivity.class);
		assertEquals("黄河", text(wap.getWindow().getDecorView(), R.id.tvTitle));
		WebView web = wap.findViewById(R.id.JumpWebView);
		// The loaded address is the item's Url with IMSI, empty here, and ClientFlag=110 appended
		// as query parameters.
		assertEquals("http://203.0.113.10:5514/page/m10.html?IMSI=&ClientFlag=110", shadowOf(web).getLastLoadedUrl());
		// Calling the client directly shows that a link followed inside the page goes out as an
		// ACTION_VIEW intent instead of loading in the WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.org/x.html");
		Intent out = nextStarted();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("http://example.org/x.html", out.getDataString());
	}

	@Test
	public void pagesFollowOnWithoutRepeatingASidAndRefreshStartsAgain() throws Exception {
		serveWith("ObserveItems", items -> {
			for (int i = 1; i <= 12; i++) // the second page repeats the last item of the first
				items.add(item("Sid", "j" + (i == 11 ? 10 : i), "Key", "靖远", "Tp", "1", "Title", "靖远消息" + i,
						"PlayTime", String.format("2026-05-%02d 08:00:00", 30 - i), "Url", "http://203.0.113.10:5514/page/j" + i + ".html"));
		});
		MicroObservationActivity mo = open("靖远");
		ListView list = page(mo, 0);
		waitForRows("first page", list, 10);
		// PlayTime falls as i rises, putting the items in the order j1 to j12. The second page
		// brings the item that reuses j10's Sid and j12; the repeat is dropped, so the rows grow
		// from 10 to 11 and row 10 is 靖远消息12.
		loadNextPage(list, 11);
		assertEquals("靖远消息12", titles(list).get(10));
		assertEquals(0, list.getFooterViewsCount()); // the short page was the last
		pullToRefresh(list);
		waitForRows("first page again", list, 10);
		// PIndex 0 and 1 for the two pages, then 0 again for the refresh.
		assertEquals(Arrays.asList("0", "1", "0"), sent("GetMicroObservationList", 0, "PIndex"));
	}

	@Test
	public void anEmptyAnswerKeepsTheRowsAndEndsLoadMoreAndRefresh() throws Exception {
		serveWith("ObserveItems", items -> {
			for (int i = 1; i <= 10; i++)
				items.add(item("Sid", "j" + i, "Key", "靖远", "Tp", "1", "Title", "靖远消息" + i, "PlayTime", "2026-05-01 08:00:00"));
		});
		MicroObservationActivity mo = open("靖远");
		ListView list = page(mo, 0);
		waitForRows("first page", list, 10);
		// From here every request is answered with status 200 and an empty body, so the load-more
		// and the refresh below get nothing.
		answerAllWith(200, "");
		list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
		animate();
		View none = ((View) list.getParent()).findViewById(R.id.NoResMsgView);
		waitFor("load-more answered", () -> none.getVisibility() == View.VISIBLE);
		assertEquals(10, rows(list).size());
		pullToRefresh(list);
		// The header row at adapter position 0 returns to its 下拉刷新 prompt once the refresh has
		// ended.
		waitFor("refresh ended", () -> "下拉刷新".equals(((android.widget.TextView) list.getAdapter().getView(0, null, list)).getText().toString()));
	}

	@Test
	public void withoutASubscribedListAHotKeywordIsStillSubscribed() throws Exception {
		MainActivity main = startApp();
		// The answer has a HotKeyList but no KeyList, so the editor opens with one hot keyword,
		// and subscribing it must still work.
		answerAllWith(200, "{\"MaxNum\":\"5\",\"HotKeyList\":[{\"KeyName\":\"白银\"}]}");
		openFunction(main, "微观察");
		MicroObservationActivity mo = follow(MicroObservationActivity.class);
		waitFor("editor", () -> editorList(mo, R.id.HotKeyListGridView).getChildCount() == 1);
		editorList(mo, R.id.HotKeyListGridView).getChildAt(0).performClick();
		assertEquals(Arrays.asList("白银"), names(editorList(mo, R.id.UserKeyListLayout)));
	}

	@Test
	public void withoutAHotListADeletedKeywordBecomesHot() throws Exception {
		MainActivity main = startApp();
		// Here the answer has a KeyList but no HotKeyList; deleting the only keyword must still
		// put it into the hot grid.
		answerAllWith(200, "{\"MaxNum\":\"5\",\"KeyList\":[{\"KeyName\":\"白银\"}]}");
		openFunction(main, "微观察");
		MicroObservationActivity mo = follow(MicroObservationActivity.class);
		waitFor("tabs", () -> tabs(mo).equals(Arrays.asList("白银")));
		mo.findViewById(R.id.StartOrderKeyBtn).performClick();
		animate();
		editorList(mo, R.id.UserKeyListLayout).getChildAt(0).findViewById(R.id.DeleteBtn).performClick();
		assertEquals(Arrays.asList("白银"), names(editorList(mo, R.id.HotKeyListGridView)));
	}
}
