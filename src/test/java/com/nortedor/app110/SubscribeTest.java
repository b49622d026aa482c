package com.nortedor.app110;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nortedor.app110.activity.ColumnListActivity;
import com.nortedor.app110.activity.ResListActivity;
import com.nortedor.app110.dbHelper.DBAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The column subscription editor opened from the home screen's subscribe button: a draggable grid
 * of the subscribed columns over a grid of the others. Each test starts from the data file's
 * default subscriptions and puts back the user's order afterwards (the server is shared).
 */
public class SubscribeTest extends AppTestBase {
	/** The data file's default subscriptions; 1001 (头条) has CanShow "0". */
	private static final List<String> DEFAULTS = Arrays.asList("1001", "1002", "1003", "1004", "1080");
	/** The user the app is: the number an earlier test logged in with, else none (no IMSI in Robolectric). */
	private String user;
	/**
	 * The user's subscriptions before the test. It stays null when the backend had no such user,
	 * and then the defaults are put back.
	 */
	private List<String> saved;

	@Before
	public void defaultOrder() {
		String tel = DBAdapter.getInstance(RuntimeEnvironment.getApplication()).getUserTel();
		user = tel.isEmpty() ? "anonymous" : tel;
		// Held so that the server's thread never reads the list while it is half replaced.
		synchronized (server.backend) {
			if (server.backend.getUser(user) != null) {
				List<String> subs = server.backend.getUser(user).subscriptions;
				saved = new ArrayList<>(subs);
				subs.clear();
				subs.addAll(DEFAULTS);
			}
		}
	}

	@After
	public void restoreOrder() {
		synchronized (server.backend) {
			List<String> subs = server.backend.getUser(user).subscriptions;
			subs.clear();
			subs.addAll(saved != null ? saved : DEFAULTS);
		}
	}

	/** Starts the app and waits until its subscription list has come. */
	private static MainActivity home() {
		// Counted before the start, so the wait only ends on the list request made by this start.
		int before = requests("GetSubscribeNew");
		MainActivity main = startApp();
		waitFor("the subscription list", () -> requests("GetSubscribeNew") > before);
		settle(200);
		return main;
	}

	private static int requests(String endpoint) {
		return server.backend.getRequests(endpoint).size();
	}

	/** Taps the subscribe button and gives the editor's root view. */
	private static View openEditor(MainActivity main) {
		main.findViewById(R.id.StartOrderColumnBtn).performClick();
		settle(100);
		ViewGroup frame = main.findViewById(R.id.ColumnFrameLayout);
		// The editor is the frame's last child, either the LinearLayout itself or a container
		// whose first child is that LinearLayout.
		View v = frame.getChildAt(frame.getChildCount() - 1);
		return v instanceof LinearLayout ? v : ((ViewGroup) v).getChildAt(0);
	}

	private static ViewGroup subscribed(View editor) {
		return editor.findViewById(R.id.column_edit_grid_gv);
	}

	private static GridView others(View editor) {
		return editor.findViewById(R.id.column_edit_gv_gvcolumn);
	}

	/** The column names a grid (or the tab row) shows, in order. */
	private static List<String> names(ViewGroup grid) {
		// Idling first runs posted adapter updates, so the children match the latest data.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View c = grid.getChildAt(i);
			// Grid cells hold the name in ColumnNameView, while the children of the tab row are
			// TextViews themselves.
			names.add(((TextView) (c instanceof TextView ? c : c.findViewById(R.id.ColumnNameView))).getText().toString());
		}
		return names;
	}

	private static void add(View editor, String name) {
		GridView grid = others(editor);
		int i = names(grid).indexOf(name);
		grid.performItemClick(grid.getChildAt(i), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View v, int action, float[] p) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, p[0], p[1], 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static float[] center(ViewGroup grid, String name) {
		View c = grid.getChildAt(names(grid).indexOf(name));
		// This is the centre in the grid's own coordinates, which is what touch() dispatches to
		// the grid. For example, left 0 and right 100 give x = 50.
		return new float[] { (c.getLeft() + c.getRight()) / 2f, (c.getTop() + c.getBottom()) / 2f };
	}

	/** Presses on a column, holding it for the given time, and lifts the finger at another's place. */
	private static void press(ViewGroup grid, String name, long holdMillis, String dropOn) {
		float[] a = center(grid, name), b = center(grid, dropOn);
		touch(grid, MotionEvent.ACTION_DOWN, a);
		// A hold of 700 ms outlasts Android's long-press timeout and enters edit mode; a hold of 0
		// makes a plain tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
		// A drag moves halfway and then onto the target, so the grid sees motion between the two
		// cells.
		if (b[0] != a[0] || b[1] != a[1]) {
			touch(grid, MotionEvent.ACTION_MOVE, new float[] { (a[0] + b[0]) / 2, (a[1] + b[1]) / 2 });
			touch(grid, MotionEvent.ACTION_MOVE, b);
		}
		touch(grid, MotionEvent.ACTION_UP, b);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(ViewGroup grid, String name) {
		press(grid, name, 0, name);
	}

	private static void back(MainActivity main) {
		pressBack(main);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * This runs no looper afterwards, so sentOrder can catch the order before the app reloads.
	 */
	private static void pressBack(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static boolean othersShown(View editor) {
		return editor.findViewById(R.id.UnSubColumnListLayout).getVisibility() == View.VISIBLE;
	}

	/** Closes the editor with its 完成 button and lets its slide-out animation run. */
	private static void close(View editor) {
		editor.findViewById(R.id.CloseCurFragmentBtn).performClick();
		settle(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/**
	 * The CidArray of the UpdateAllSubscribe sent since the given count. It waits without running
	 * the app: one idle here runs the closing animation to its end, and the reload that the end
	 * starts must not overtake the order on its way (on a device the animation gives it 250 ms).
	 */
	private static String sentOrder(int before) {
		// This waits in real time for the server thread, for at most 15 s.
		long end = System.currentTimeMillis() + 15000;
		while (requests("UpdateAllSubscribe") == before && System.currentTimeMillis() < end)
			sleep(10);
		List<JsonObject> sent = server.backend.getRequests("UpdateAllSubscribe");
		// Exactly one new update is allowed; a second send fails here.
		assertEquals(before + 1, sent.size());
		return sent.get(before).get("CidArray").getAsString();
	}

	/** The home screen's tab labels, in order. */
	private static List<String> tabs(MainActivity main) {
		return names((ViewGroup) ((ViewGroup) main.findViewById(R.id.scrolling_tabs)).getChildAt(0));
	}

	/** The column ids of the home screen's pages, in order. */
	private static List<String> pages(MainActivity main) {
		FragmentPagerAdapter adapter = (FragmentPagerAdapter) main.vp.getAdapter();
		List<String> cids = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			cids.add(adapter.getItem(i).getArguments().getString("column_id"));
		return cids;
	}

	@Test
	public void editorAddsDeletesAndMovesColumnsAndHomeFollows() {
		MainActivity main = home();
		View editor = openEditor(main);
		ViewGroup grid = subscribed(editor);
		// 头条 (1001) is subscribed but has CanShow "0", so only four of the five defaults appear.
		assertEquals(Arrays.asList("新闻", "本地", "专题", "百姓观点"), names(grid));
		assertEquals(Arrays.asList("百家", "资讯", "法治"), names(others(editor)));

		add(editor, "资讯");
		assertEquals(Arrays.asList("新闻", "本地", "专题", "百姓观点", "资讯"), names(grid));
		assertEquals(Arrays.asList("百家", "法治"), names(others(editor)));

		press(grid, "新闻", 700, "新闻"); // long press: edit mode
		assertFalse(othersShown(editor));
		// In edit mode a tap deletes the column.
		tap(grid, "本地");
		// Dropping 新闻 on 百姓观点 puts it at that place: 新闻 专题 百姓观点 资讯 becomes 专题 百姓观点 新闻 资讯.
		press(grid, "新闻", 0, "百姓观点");
		assertEquals(Arrays.asList("专题", "百姓观点", "新闻", "资讯"), names(grid));

		back(main); // leaves edit mode only
		assertEquals(View.VISIBLE, editor.getVisibility());
		// The deleted column goes to the end of the other grid.
		assertEquals(Arrays.asList("百家", "法治", "本地"), names(others(editor)));

		int updates = requests("UpdateAllSubscribe");
		pressBack(main); // closes the editor
		// The ids are 专题 1004, 百姓观点 1080, 新闻 1002 and 资讯 1006. The hidden 1001 is not sent.
		assertEquals("1004,1080,1002,1006", sentOrder(updates));
		settle(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(View.GONE, editor.getVisibility());
		// 头条 stays first on the home screen even though the order sent leaves it out.
		List<String> order = Arrays.asList("头条", "专题", "百姓观点", "新闻", "资讯");
		waitFor("the tabs in the new order", () -> tabs(main).equals(order));
		assertEquals(Arrays.asList("1001", "1004", "1080", "1002", "1006"), pages(main));

		// A fresh start reloads from the server, which shows that the new order was saved there.
		assertEquals(order, tabs(home()));
	}

	@Test
	public void subscribedColumnOutsideEditModeOpensItsPageAndAnUnchangedEditorSendsNothing() {
		MainActivity main = home();
		View editor = openEditor(main);
		tap(subscribed(editor), "新闻"); // no child columns: its resource list
		assertEquals(ResListActivity.class.getName(), nextStarted().getComponent().getClassName());
		tap(subscribed(editor), "本地"); // two child columns: its column page
		assertEquals(ColumnListActivity.class.getName(), nextStarted().getComponent().getClassName());

		// With nothing changed, closing must neither send an update nor reload the list.
		int updates = requests("UpdateAllSubscribe"), lists = requests("GetSubscribeNew");
		close(editor);
		settle(300);
		assertEquals(View.GONE, editor.getVisibility());
		assertEquals(updates, requests("UpdateAllSubscribe"));
		assertEquals(lists, requests("GetSubscribeNew"));
		assertNull(nextStarted());
	}

	@Test
	public void orderSentListsEachColumnOnceAndLeavesHiddenColumnsOut() {
		MainActivity main = home();
		View editor = openEditor(main);
		ViewGroup grid = subscribed(editor);
		add(editor, "百家");
		press(grid, "百家", 700, "百家");
		tap(grid, "百家"); // deleted again
		back(main);
		// Deleting 百家 again puts it back at the end of the other grid.
		assertEquals(Arrays.asList("资讯", "法治", "百家"), names(others(editor)));
		add(editor, "百家"); // and added once more
		assertEquals(Arrays.asList("资讯", "法治"), names(others(editor)));
		press(grid, "专题", 700, "专题");
		press(grid, "百家", 0, "新闻"); // dragged to the front
		assertEquals(Arrays.asList("百家", "新闻", "本地", "专题", "百姓观点"), names(grid));

		int updates = requests("UpdateAllSubscribe");
		// The first close only leaves edit mode; the second one sends the order.
		close(editor); // leaves edit mode
		assertTrue(othersShown(editor));
		close(editor);
		// 1005 appears once although it was added twice, and 1001 stays out.
		assertEquals("1005,1002,1003,1004,1080", sentOrder(updates));
	}
}
