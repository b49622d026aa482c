/*
 * Exercises the search screen and the favourites list opened from the home screen's right menu,
 * using the row and touch helpers from ResListTest. Search tests build SearchActivity from the
 * intent that the menu tap started, then tap or type a word and follow into SearchResult. They
 * check the rows shown there and the SearchWord requests that record or clear history. Favourites
 * tests seed the server under the app's own identity, taken from its latest LoginNew request, then
 * open FavResListActivity and check order, paging and deletion. Several tests switch every answer
 * with answerAllWith to cover replies that have no list or an empty body.
 */
package com.nortedor.app110;

import static com.nortedor.app110.ResListTest.last;
import static com.nortedor.app110.ResListTest.row;
import static com.nortedor.app110.ResListTest.rows;
import static com.nortedor.app110.ResListTest.scrollToEnd;
import static com.nortedor.app110.ResListTest.tap;
import static com.nortedor.app110.ResListTest.touch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.nortedor.app110.activity.FavResListActivity;
import com.nortedor.app110.activity.JumpToWapActivity;
import com.nortedor.app110.activity.SearchActivity;
import com.nortedor.app110.activity.SearchResult;
import com.nortedor.app110.response.model._Res;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Search with hot words and history, and the favourites list. */
public class SearchFavouritesTest extends AppTestBase {

	/**
	 * Twelve resource guids. openFavourites marks them in this order, so c712 ends up newest and
	 * c701 oldest.
	 */
	private static final String[] LAW = { "c701", "c702", "c703", "c704", "c705", "c706", "c707", "c708", "c709",
			"c710", "c711", "c712" };

	@Test
	public void searchShowsHotWordsAndHistoryAndATappedWordFindsItsResources() {
		ActivityController<SearchActivity> search = openSearch(startApp());
		EditText input = (EditText) search.get().findViewById(R.id.searchInfo);
		assertEquals("大家正在搜：白银", input.getHint().toString());
		GridView hot = (GridView) search.get().findViewById(R.id.gridViewObj);
		// The word shown in the hint is not repeated in the grid, as the null row for it checks.
		assertEquals(4, hot.getAdapter().getCount());
		assertTrue(row(hot, "白银") == null && row(hot, "天气") != null);
		tap(hot, "交通");
		SearchResult result = follow(SearchResult.class);
		ListView list = waitForRows(result, 1);
		assertTrue(row(list, "市区部分路段临时交通管制公告") != null);
		waitFor("history sent", () -> server.backend.getRequests("SearchWord").stream()
				.anyMatch(r -> "交通".equals(r.get("KeyWord").getAsString())));
		// History is read again only after a pause and resume of the search screen.
		search.pause().resume();
		waitFor("history", () -> row(history(search.get()), "交通") != null);
	}

	@Test
	public void typedWordSearchesInPagesNoMatchShowsTheTextAndClearingEmptiesTheHistory() {
		MainActivity main = startApp();
		ActivityController<SearchActivity> search = openSearch(main);
		SearchResult result = typeAndSearch(search.get(), "白银");
		ListView list = waitForRows(result, 10);
		// After ten rows, scrolling to the end asks for page 1. That page adds nothing, so the row
		// count stays at ten and the footer is gone.
		scrollToEnd(list);
		waitFor("page 1", () -> "1".equals(last(server.backend.getRequests("GetResList")).get("PIndex").getAsString()));
		settle(300);
		assertEquals(10, rows(list));
		assertEquals(0, list.getFooterViewsCount());
		SearchResult none = typeAndSearch(search.get(), "没有这个词");
		waitFor("no result", () -> none.findViewById(R.id.CurLiuLiangInfo).getVisibility() == View.VISIBLE);
		waitFor("history sent", () -> server.backend.getRequests("SearchWord").stream()
				.anyMatch(r -> "白银".equals(r.get("KeyWord").getAsString())));
		search.pause().resume();
		waitFor("history", () -> row(history(search.get()), "白银") != null);
		// Clearing empties the history grid at once and sends SearchWord with Tp 3; a newly opened
		// search screen also shows no history.
		search.get().findViewById(R.id.DeleteAllRecordLayout).performClick();
		assertEquals(0, history(search.get()).getAdapter().getCount());
		waitFor("cleared", () -> server.backend.getRequests("SearchWord").stream()
				.anyMatch(r -> "3".equals(r.get("Tp").getAsString())));
		ActivityController<SearchActivity> again = openSearch(main);
		assertEquals(0, history(again.get()).getAdapter().getCount());
	}

	@Test
	public void aPageWithoutAListKeepsTheResultsAndAnEmptyAnswerFindsNothing() throws Exception {
		ActivityController<SearchActivity> search = openSearch(startApp());
		ListView list = waitForRows(typeAndSearch(search.get(), "白银"), 10);
		// From here on, every answer has Result but no list, so asking for the next page ends
		// paging without losing the ten rows already shown.
		answerAllWith(200, "{\"Result\":\"1\"}");
		scrollToEnd(list);
		waitFor("paging ended", () -> list.getFooterViewsCount() == 0);
		assertEquals(10, rows(list));
		answerFromStandIn();
		// With an empty body for every request, a new search for the same word must show the
		// no-result text.
		answerAllWith(200, "");
		SearchResult none = typeAndSearch(search.get(), "白银");
		waitFor("no result", () -> none.findViewById(R.id.CurLiuLiangInfo).getVisibility() == View.VISIBLE);
	}

	@Test
	public void favouritesAnswerWithoutAListShowsNoRows() throws Exception {
		MainActivity main = startApp();
		// A favourites answer with Result 0 and no list: once loading is hidden and the screen has
		// settled, the list has no rows.
		answerAllWith(200, "{\"Result\":\"0\"}");
		tap(rightMenuGrid(main), "收藏");
		FavResListActivity fav = follow(FavResListActivity.class);
		waitFor("answered", () -> fav.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
		settle(300);
		assertEquals(0, rows((ListView) fav.findViewById(R.id.ResListView)));
	}

	@Test
	public void favouritesListNewestFirstInPagesAndASwipedRowIsDeletedHereAndOnTheServer() {
		FavResListActivity fav = openFavourites(startApp());
		ListView list = waitForRows(fav, 10);
		// Newest first. The first page of ten runs from c712 to c703, which leaves c702 and c701
		// for page 1.
		assertEquals("c712", guidAt(list, 0));
		assertEquals("c703", guidAt(list, 9));
		scrollToEnd(list);
		waitFor("page 1", () -> rows(list) > 10);
		assertEquals("c702", guidAt(list, 10));
		int before = rows(list);
		list.setSelection(0);
		// Lets the list lay out after setSelection, so getChildAt(0) is the first row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		View first = list.getChildAt(0);
		// The swipe reveals the row's delete button. Deleting removes the row locally at once,
		// then the server gets FavRes with Tp 2 for that guid.
		swipe(first);
		assertEquals(View.VISIBLE, first.findViewById(R.id.DeleteBtn).getVisibility());
		first.findViewById(R.id.DeleteBtn).performClick();
		assertEquals(before - 1, rows(list));
		assertEquals("c711", guidAt(list, 0));
		waitFor("deleted on the server", () -> !favourites().contains("c712"));
		JsonObject sent = last(server.backend.getRequests("FavRes"));
		assertEquals("c712", sent.get("Guid").getAsString());
		assertEquals("2", sent.get("Tp").getAsString());

		// scrolled away, the list reuses the row of a revealed button for another item: no button
		swipe(list.getChildAt(0));
		// Passing the row with the revealed button as convertView for position 5 must give a row
		// whose button is hidden.
		View reused = list.getAdapter().getView(5, list.getChildAt(0), list);
		assertEquals(View.GONE, reused.findViewById(R.id.DeleteBtn).getVisibility());
	}

	@Test
	public void deleteModeShowsEveryRowsButtonAndNoFavouritesShowsTheEmptyMessage() {
		MainActivity main = startApp();
		FavResListActivity fav = openFavourites(main);
		ListView list = waitForRows(fav, 10);
		// The header button toggles delete mode: the first click shows every row's button and the
		// second hides them again.
		fav.findViewById(R.id.NowShowDeleteBtn).performClick();
		for (int i = 0; i < rows(list); i++)
			assertEquals(View.VISIBLE, rowView(list, i).findViewById(R.id.DeleteBtn).getVisibility());
		fav.findViewById(R.id.NowShowDeleteBtn).performClick();
		assertEquals(View.GONE, rowView(list, 0).findViewById(R.id.DeleteBtn).getVisibility());
		// Iterates over a copy, so unmarking each guid cannot disturb the loop even if
		// favourites() returns the server's own list.
		for (String guid : new ArrayList<>(favourites()))
			favourite(guid, "2");
		tap(rightMenuGrid(main), "收藏");
		FavResListActivity empty = follow(FavResListActivity.class);
		// With no favourites left, the empty message shows and the delete-mode button is hidden.
		waitFor("empty message", () -> empty.findViewById(R.id.noneResMsgView).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty.findViewById(R.id.NowShowDeleteBtn).getVisibility());
	}

	@Test
	public void aDeleteButtonLeftShownStopsNoTapOrSwipeOnTheNextVisit() {
		MainActivity main = startApp();
		FavResListActivity fav = openFavourites(main);
		swipe(waitForRows(fav, 10).getChildAt(0));
		// A row left swiped open when the screen finishes must not affect the next visit: a tap on
		// another row opens the article, and a swipe still reveals a button.
		fav.finish();
		tap(rightMenuGrid(main), "收藏");
		ListView list = waitForRows(follow(FavResListActivity.class), 10);
		// Down and up at the same x make a tap, whereas swipe() moves from x 300 to x 100.
		touch(list.getChildAt(1), MotionEvent.ACTION_DOWN, 100, 20);
		touch(list.getChildAt(1), MotionEvent.ACTION_UP, 100, 20);
		assertEquals(JumpToWapActivity.class.getName(), nextStarted().getComponent().getClassName());
		swipe(list.getChildAt(0));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.DeleteBtn).getVisibility());
	}

	// ------------------------------------------------------------------ helpers

	/** Makes the twelve law items the user's newest favourites, c712 the newest, and opens the list from the right menu. */
	static FavResListActivity openFavourites(MainActivity main) {
		// Unmarking all twelve first clears any earlier marks, so that marking them again in LAW
		// order makes c712 the newest.
		for (String guid : LAW)
			favourite(guid, "2");
		for (String guid : LAW)
			favourite(guid, "1");
		tap(rightMenuGrid(main), "收藏");
		return follow(FavResListActivity.class);
	}

	static AdapterView<?> rightMenuGrid(MainActivity main) {
		return (AdapterView<?>) main.findViewById(R.id.RightMenuGridView);
	}

	static ActivityController<SearchActivity> openSearch(MainActivity main) {
		tap(rightMenuGrid(main), "搜索");
		// A one-element array, so the lambda can hand back the intent it took from the queue.
		Intent[] next = new Intent[1];
		waitFor("SearchActivity to start", () -> (next[0] = nextStarted()) != null);
		assertEquals(SearchActivity.class.getName(), next[0].getComponent().getClassName());
		// The activity is built by hand from that intent, and the method returns only once the
		// hot-word grid has an adapter.
		ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, next[0]).setup();
		waitFor("hot words", () -> ((GridView) search.get().findViewById(R.id.gridViewObj)).getAdapter() != null);
		return search;
	}

	static GridView history(Activity search) {
		return (GridView) search.findViewById(R.id.gridViewown);
	}

	static SearchResult typeAndSearch(Activity search, String word) {
		((EditText) search.findViewById(R.id.searchInfo)).setText(word);
		search.findViewById(R.id.imageSearch).performClick();
		return follow(SearchResult.class);
	}

	static ListView waitForRows(Activity a, int count) {
		ListView list = (ListView) a.findViewById(R.id.ResListView);
		// Waits for exactly count rows, not at least that many.
		waitFor(count + " rows", () -> rows(list) == count);
		return list;
	}

	static View rowView(ListView list, int i) {
		// Adds the header count because adapter positions include headers. The view is built fresh
		// rather than taken from the screen.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	static String guidAt(ListView list, int i) {
		return ((_Res) list.getItemAtPosition(i + list.getHeaderViewsCount())).Guid;
	}

	static void swipe(View row) {
		// Down at x 300 and up at x 100 on the same y: a 200-pixel move to the left with no move
		// events between.
		touch(row, MotionEvent.ACTION_DOWN, 300, 20);
		touch(row, MotionEvent.ACTION_UP, 100, 20);
	}

	/** The user as the app identifies itself (Tel, else IMSI), from its own latest request. */
	static JsonObject identity() {
		JsonObject login = last(server.backend.getRequests("LoginNew"));
		JsonObject id = new JsonObject();
		// Copies only the keys the latest LoginNew request actually had.
		for (String key : new String[] { "Tel", "IMSI", "IMEI" })
			if (login.has(key))
				id.add(key, login.get(key));
		return id;
	}

	/** Marks (Tp "1") or unmarks (Tp "2") a favourite of this user on the server, as the app's FavRes call does. */
	static void favourite(String guid, String tp) {
		// Starts from the app's own identity, so the backend files the favourite under the same
		// user the app later queries.
		JsonObject req = identity();
		req.addProperty("Guid", guid);
		req.addProperty("Tp", tp);
		server.backend.handle("FavRes", req);
	}

	/** The user's favourites on the server, the user keyed as the server keys it: Tel, else IMSI, else IMEI. */
	static List<String> favourites() {
		JsonObject id = identity();
		// The first non-empty key wins. With none, the lookup falls back to the backend's
		// "anonymous" user.
		for (String key : new String[] { "Tel", "IMSI", "IMEI" })
			if (id.has(key) && !id.get(key).getAsString().isEmpty())
				return server.backend.getUser(id.get(key).getAsString()).favourites;
		return server.backend.getUser("anonymous").favourites;
	}
}
