/*
 * Tests the opinion list reached through the right menu's 舆情服务 function. It checks its rows and
 * the column it requests, which row opens a web page and which opens the portrait player, paging
 * in tens with refresh, and keeping the rows when a refresh answer has no list. openOpinions is
 * the shared way in.
 */
package com.nortedor.app110;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.ListView;

import com.eltato.liveplayer.PlayerPortraitActivity;
import com.nortedor.app110.activity.OpinionListActivity;
import com.nortedor.app110.activity.OpinionWapActivity;
import com.nortedor.app110.response.model._Res;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class OpinionTest extends ObservationTestBase {

	private static ListView openOpinions() {
		MainActivity main = startApp();
		openFunction(main, "舆情服务");
		OpinionListActivity opinions = follow(OpinionListActivity.class);
		assertEquals("我的舆情", text(opinions.getWindow().getDecorView(), R.id.tvTitle));
		return opinions.findViewById(R.id.ResListView);
	}

	@Test
	public void opinionsListTheColumnAndOpenAPageOrThePlayer() {
		ListView list = openOpinions();
		waitForRows("opinions", list, 3);
		assertEquals(Arrays.asList("网友建议增设公交线路", "市民说：夜市管理要规范", "小区停车难怎么解决"), texts(list, R.id.TitleView));
		// The first list request asks for column 1080.
		assertEquals("1080", sent("GetOpinionResList", 0, "Cid").get(0));
		rows(list).get(0).performClick();
		OpinionWapActivity wap = follow(OpinionWapActivity.class);
		assertEquals("我的舆情", text(wap.getWindow().getDecorView(), R.id.tvTitle));
		WebView web = wap.findViewById(R.id.JumpWebView);
		assertEquals("http://203.0.113.10:5514/page/o801.html?IMSI=&ClientFlag=110", shadowOf(web).getLastLoadedUrl());
		// The second row starts the portrait player instead, with the row's _Res carried in
		// Res_Info.
		rows(list).get(1).performClick();
		Intent player = nextStarted();
		assertEquals(PlayerPortraitActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("o802", ((_Res) player.getSerializableExtra("Res_Info")).Guid);
	}

	@Test
	public void aRecreatedOpinionPageShowsItsListOnce() {
		openFunction(startApp(), "舆情服务");
		// Builds the list activity from the intent the menu started instead of following it, then
		// recreates it; afterwards the FrameLayout must hold a single child, so the list is not
		// added twice.
		ActivityController<OpinionListActivity> page = Robolectric.buildActivity(OpinionListActivity.class, nextStarted()).setup();
		page.recreate();
		waitForRows("opinions", page.get().findViewById(R.id.ResListView), 3);
		assertEquals(1, ((ViewGroup) page.get().findViewById(R.id.FrameLayout)).getChildCount());
	}

	@Test
	public void opinionsComeInPagesOfTen() throws Exception {
		// Twelve added opinions plus the three already served make fifteen: ten come in the first
		// page and five in the second, with the added ones listed before the original three.
		serveWith("Resources", res -> {
			for (int i = 1; i <= 12; i++)
				res.add(item("Guid", "op" + i, "Cid", "1080", "Tp", "4", "Title", "观点" + i,
						"PlayTime", String.format("2026-07-%02d 08:00:00", 30 - i), "M3U8", "http://203.0.113.10:5514/page/op" + i + ".html"));
		});
		ListView list = openOpinions();
		waitForRows("first page", list, 10);
		loadNextPage(list, 15);
		assertEquals(Arrays.asList("观点10", "观点11", "观点12", "网友建议增设公交线路"),
				texts(list, R.id.TitleView).subList(9, 13));
		assertEquals(Arrays.asList("0", "1"), sent("GetOpinionResList", 0, "PIndex"));
		pullToRefresh(list);
		waitFor("refreshed", () -> sent("GetOpinionResList", 0, "PIndex").size() == 3);
		waitForRows("first page again", list, 10);
	}

	@Test
	public void aRefreshAnsweredWithoutAListKeepsTheOpinions() throws Exception {
		ListView list = openOpinions();
		waitForRows("opinions", list, 3);
		// Every request now gets a reply holding only a Result field; after the refresh and a
		// settle, the three rows must remain.
		answerAllWith(200, "{\"Result\":\"1\"}");
		pullToRefresh(list);
		settle(1000);
		assertEquals(3, rows(list).size());
	}
}
