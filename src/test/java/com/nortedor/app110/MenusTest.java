package com.nortedor.app110;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import com.nortedor.app110.system.LocalConfigFile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home screen's left menu and the "new" badges of both menu buttons. */
public class MenusTest extends AppTestBase {

	@Test
	public void leftMenuButtonShowsSectionsColumnsLivesAndAd() {
		SystemClock.setCurrentTimeMillis(JUNE_20_2026_NOON);
		MainActivity main = startApp();
		ImageView button = main.findViewById(R.id.ivLeftImage);
		assertEquals(R.drawable.liebiao_new, drawableId(button));
		button.performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertTrue(main.findViewById(R.id.content_frame).isShown());
		assertEquals(R.drawable.liebiao, drawableId(button));
		assertTrue(new LocalConfigFile(main).config.HasComeIn_LeftMenu);

		LinearLayout sections = main.findViewById(R.id.LeftMenuLayout);
		assertEquals(4, sections.getChildCount());
		assertEquals("本地栏目", title(sections, 0));
		assertEquals("专题百家", title(sections, 1));
		assertEquals("电视直播", title(sections, 2));
		assertEquals("路况直播", title(sections, 3));

		// a section title folds and unfolds its grid and turns its arrow
		View section = sections.getChildAt(0);
		GridView grid = section.findViewById(R.id.LeftMenuGridView);
		section.findViewById(R.id.ColumnTitleView).performClick();
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(R.drawable.leftmenu_section_close, drawableId(section.findViewById(R.id.JianTou)));
		section.findViewById(R.id.ColumnTitleView).performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(R.drawable.leftmenu_section_open, drawableId(section.findViewById(R.id.JianTou)));

		// 白银要闻 has no child columns: its resource list; 专题 has children: its column page
		assertEquals(ResListActivity.class.getName(), tapCell(sections, 0, 0).getComponent().getClassName());
		assertEquals(ColumnListActivity.class.getName(), tapCell(sections, 1, 0).getComponent().getClassName());

		// a live entry inside its window plays; one outside shows its message
		Intent live = tapCell(sections, 2, 0);
		assertEquals(LivePlayActivity.class.getName(), live.getComponent().getClassName());
		assertTrue(live.getStringExtra("LiveURL").endsWith("/live/tv1.m3u8"));
		assertTrue(tapCell(sections, 3, 0).getStringExtra("LiveURL").endsWith("/live/road1.m3u8"));
		tapCellNoStart(sections, 2, 1);
		assertEquals("白银公共频道直播已结束", ShadowToast.getTextOfLatestToast());
		tapCellNoStart(sections, 3, 1);
		assertEquals("西区十字路口直播时间已过", ShadowToast.getTextOfLatestToast());

		// the bottom ad shows its picture and routes like a carousel ad (Tp 14: micro-observation)
		ImageView ad = main.findViewById(R.id.BottomADView);
		assertEquals(View.VISIBLE, ad.getVisibility());
		waitFor("the ad picture", () -> ad.getDrawable() != null);
		clearStarted();
		ad.performClick();
		follow(MicroObservationActivity.class);
	}

	/** 2026-06-20 12:00:00 UTC; Robolectric's clock starts at 1970-01-01 00:00. */
	private static final long JUNE_20_2026_NOON = 1781956800000L;

	private static int drawableId(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static String title(ViewGroup sections, int i) {
		return ((TextView) sections.getChildAt(i).findViewById(R.id.ColumnTitleView)).getText().toString();
	}

	private static View cell(ViewGroup sections, int section, int index) {
		GridView grid = sections.getChildAt(section).findViewById(R.id.LeftMenuGridView);
		ListAdapter adapter = grid.getAdapter();
		return adapter.getView(index, null, grid);
	}

	private static Intent tapCell(ViewGroup sections, int section, int index) {
		clearStarted();
		cell(sections, section, index).performClick();
		Intent[] next = new Intent[1];
		waitFor("an activity to start", () -> (next[0] = nextStarted()) != null);
		return next[0];
	}

	private static void tapCellNoStart(ViewGroup sections, int section, int index) {
		clearStarted();
		cell(sections, section, index).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(null, nextStarted());
	}

	private static void clearStarted() {
		while (nextStarted() != null) {
		}
	}
}
