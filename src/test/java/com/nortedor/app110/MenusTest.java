/*
 * Checks the home screen's left menu and the badge drawables of both title-bar buttons by driving
 * MainActivity under Robolectric. Tests act through performClick or through synthetic touch events
 * fed to the main pager. They then inspect views, the flags saved in LocalConfigFile, the latest
 * toast, and the intents the app starts, read one at a time with nextStarted. Each tap helper
 * first drains earlier intents with clearStarted, so the intent it reads belongs to its own tap.
 * Wall-clock times come from at and are set on Robolectric's SystemClock.
 */
package com.nortedor.app110;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.eltato.liveplayer.LivePlayActivity;
import com.nortedor.app110.activity.ColumnListActivity;
import com.nortedor.app110.activity.MicroObservationActivity;
import com.nortedor.app110.activity.ResListActivity;
import com.nortedor.app110.response.model._ColumnInfo;
import com.nortedor.app110.system.LocalConfigFile;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home screen's left menu and the "new" badges of both menu buttons. */
public class MenusTest extends AppTestBase {

	@Test
	public void leftMenuButtonShowsSectionsColumnsLivesAndAd() {
		// Set before start so the live windows resolve alike on every run: at this noon the first
		// entry of each live section plays and the second is outside its window.
		SystemClock.setCurrentTimeMillis(at(2026, 6, 20, 12, 0));
		MainActivity main = startApp();
		ImageView button = main.findViewById(R.id.ivLeftImage);
		// The first opening swaps the badged drawable for the plain one and saves
		// HasComeIn_LeftMenu; a fresh LocalConfigFile reads it back, so the flag must be stored,
		// not only held in memory.
		assertEquals(R.drawable.liebiao_new, drawableId(button));
		button.performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertTrue(main.findViewById(R.id.content_frame).isShown());
		assertEquals(R.drawable.liebiao, drawableId(button));
		assertTrue(new LocalConfigFile(main).config.HasComeIn_LeftMenu);

		LinearLayout sections = main.findViewById(R.id.LeftMenuLayout);
		// Section indexes 0 to 3 passed to tapCell below rely on this order.
		assertEquals(4, sections.getChildCount());
		assertEquals("本地栏目", title(sections, 0));
		assertEquals("专题百家", title(sections, 1));
		assertEquals("电视直播", title(sections, 2));
		assertEquals("路况直播", title(sections, 3));

		// a section title folds and unfolds its grid and turns its arrow
		View section = sections.getChildAt(0);
		// Found once, so the same grid instance is seen switching between GONE and VISIBLE.
		GridView grid = section.findViewById(R.id.LeftMenuGridView);
		section.findViewById(R.id.ColumnTitleView).performClick();
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(R.drawable.leftmenu_section_close, drawableId(section.findViewById(R.id.JianTou)));
		section.findViewById(R.id.ColumnTitleView).performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(R.drawable.leftmenu_section_open, drawableId(section.findViewById(R.id.JianTou)));

		// 白银要闻 has no child columns: its resource list; 专题 has children: its column page
		Intent list = tapCell(sections, 0, 0);
		assertEquals(ResListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("1031", ((_ColumnInfo) list.getSerializableExtra("Column_Info")).Cid);
		assertEquals(ColumnListActivity.class.getName(), tapCell(sections, 1, 0).getComponent().getClassName());

		// a live entry inside its window plays; one outside shows its message
		Intent live = tapCell(sections, 2, 0);
		assertEquals(LivePlayActivity.class.getName(), live.getComponent().getClassName());
		assertTrue(live.getStringExtra("LiveURL").endsWith("/live/tv1.m3u8"));
		assertTrue(tapCell(sections, 3, 0).getStringExtra("LiveURL").endsWith("/live/road1.m3u8"));
		// Outside its window an entry starts nothing, which tapCellNoStart asserts, and shows its
		// own message as a toast.
		tapCellNoStart(sections, 2, 1);
		assertEquals("白银公共频道直播已结束", ShadowToast.getTextOfLatestToast());
		tapCellNoStart(sections, 3, 1);
		assertEquals("西区十字路口直播时间已过", ShadowToast.getTextOfLatestToast());

		// the bottom ad shows its picture and routes like a carousel ad (Tp 14: micro-observation)
		ImageView ad = main.findViewById(R.id.BottomADView);
		assertEquals(View.VISIBLE, ad.getVisibility());
		// The picture arrives asynchronously, so the test waits for it before clearing earlier
		// intents and tapping.
		waitFor("the ad picture", () -> ad.getDrawable() != null);
		clearStarted();
		ad.performClick();
		follow(MicroObservationActivity.class);
	}

	@Test
	public void draggingAtTheEdgePagesOpensMenusAndBadgesFollowLocalConfig() {
		// Saved before start so the left button comes up without its badge while the right, never
		// opened, keeps person_settings_new.
		LocalConfigFile preset = new LocalConfigFile(RuntimeEnvironment.getApplication());
		preset.config.HasComeIn_LeftMenu = true;
		preset.save();
		MainActivity main = startApp();
		ImageView left = main.findViewById(R.id.ivLeftImage), right = main.findViewById(R.id.ivRightImage);
		assertEquals(R.drawable.liebiao, drawableId(left));
		assertEquals(R.drawable.person_settings_new, drawableId(right));
		View leftMenu = main.findViewById(R.id.content_frame), rightMenu = main.findViewById(R.id.menu_frame_two);

		// On the first page a rightward drag has no page to go back to, so it opens the left menu.
		drag(main, 100, 200);
		assertTrue(leftMenu.isShown());
		main.getSlidingMenu().showContent();
		drag(main, 200, 100); // leftward on the first page turns the page
		assertEquals(1, main.vp.getCurrentItem());
		drag(main, 100, 200); // rightward on the second page turns it back
		assertEquals(0, main.vp.getCurrentItem());
		assertFalse(main.getSlidingMenu().isMenuShowing());

		// On the last page a leftward drag has no page to turn and opens the right menu, which
		// also clears its badge and saves HasComeIn_RightMenu.
		main.vp.setCurrentItem(main.vp.getAdapter().getCount() - 1);
		drag(main, 200, 100);
		assertTrue(rightMenu.isShown());
		assertFalse(leftMenu.isShown());
		assertEquals(R.drawable.person_settings, drawableId(right));
		assertTrue(new LocalConfigFile(main).config.HasComeIn_RightMenu);
	}

	/**
	 * Sends a down at y 300, then ten moves 20 ms apart that split the distance evenly, then an up
	 * 220 ms after the down; from 100 to 200 the moves land at x 110, 120 and so on up to 200.
	 * Idling the main looper afterwards runs the posted paging and menu work before the caller
	 * asserts.
	 */
	private static void drag(MainActivity main, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		main.vp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		for (int i = 1; i <= 10; i++) // a real drag: many small moves, the pager takes over after a few
			main.vp.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, 300, 0));
		main.vp.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, toX, 300, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void liveEntryPlaysFromItsStartToItsEndDateOnlyStrictlyInsideItsTimes() {
		SystemClock.setCurrentTimeMillis(at(2019, 12, 31, 12, 0)); // the clock only moves on
		MainActivity main = startApp();
		main.findViewById(R.id.ivLeftImage).performClick();
		LinearLayout sections = main.findViewById(R.id.LeftMenuLayout);
		// 白银公共频道: 2020-01-01 .. 2020-01-31, 08:00:00 .. 22:00:00
		String msg = "白银公共频道直播已结束";
		assertEquals(msg, toastAt(sections, at(2019, 12, 31, 12, 0))); // the day before the start date
		SystemClock.setCurrentTimeMillis(at(2020, 1, 1, 12, 0)); // on the start date
		assertTrue(tapCell(sections, 2, 1).getStringExtra("LiveURL").endsWith("/live/tv2.m3u8"));
		// One minute before the 08:00 start time, on a day inside the date range, is still
		// refused.
		assertEquals(msg, toastAt(sections, at(2020, 1, 15, 7, 59)));
		assertEquals(msg, toastAt(sections, at(2020, 1, 15, 22, 0))); // at the end time
		SystemClock.setCurrentTimeMillis(at(2020, 1, 31, 12, 0)); // on the end date
		assertTrue(tapCell(sections, 2, 1).getStringExtra("LiveURL").endsWith("/live/tv2.m3u8"));
		assertEquals(msg, toastAt(sections, at(2020, 2, 1, 12, 0))); // the day after the end date
	}

	/** Taps 白银公共频道 at the given time, expecting no player; the toast it shows. */
	private static String toastAt(ViewGroup sections, long time) {
		SystemClock.setCurrentTimeMillis(time);
		// Cleared so that a tap showing no toast yields null instead of an earlier message.
		ShadowToast.reset();
		tapCellNoStart(sections, 2, 1);
		return ShadowToast.getTextOfLatestToast();
	}

	/** A wall-clock time in the default zone; Robolectric's clock starts at 1970-01-01 00:00. */
	private static long at(int year, int month, int day, int hour, int minute) {
		// GregorianCalendar counts months from zero, hence month - 1, so a month of 1 passes 0,
		// January.
		return new GregorianCalendar(year, month - 1, day, hour, minute).getTimeInMillis();
	}

	private static int drawableId(View v) {
		// Compares badges by the resource id the background drawable was created from, read
		// through its Robolectric shadow, not by pixels.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static String title(ViewGroup sections, int i) {
		return ((TextView) sections.getChildAt(i).findViewById(R.id.ColumnTitleView)).getText().toString();
	}

	/**
	 * Builds a new cell from the grid's adapter with no convertView instead of taking a laid-out
	 * child, so cells of a grid that is off screen or was never measured can still be tapped.
	 */
	private static View cell(ViewGroup sections, int section, int index) {
		GridView grid = sections.getChildAt(section).findViewById(R.id.LeftMenuGridView);
		ListAdapter adapter = grid.getAdapter();
		return adapter.getView(index, null, grid);
	}

	private static Intent tapCell(ViewGroup sections, int section, int index) {
		clearStarted();
		cell(sections, section, index).performClick();
		Intent[] next = new Intent[1];
		// The start may happen later, so this polls nextStarted into the one-element array the
		// lambda can write to, and waitFor fails the test if nothing starts.
		waitFor("an activity to start", () -> (next[0] = nextStarted()) != null);
		return next[0];
	}

	private static void tapCellNoStart(ViewGroup sections, int section, int index) {
		clearStarted();
		cell(sections, section, index).performClick();
		// Idling first lets any start the click posts take place, so the null check below is not
		// passed too early.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(null, nextStarted());
	}

	private static void clearStarted() {
		// Each nextStarted call takes the next started intent, so looping until null drains the
		// queue.
		while (nextStarted() != null) {
		}
	}
}
