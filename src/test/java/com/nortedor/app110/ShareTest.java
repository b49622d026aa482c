/*
 * Checks three ways to share: from an article page, from a selected reply, and from the right
 * menu's share function. Each test picks a platform in a dialog whose items are LABELS. It then
 * reads the first ShareRecord request after a counted baseline, and checks what Platform last
 * received. The Tp sent depends on where the share started and which platform was picked.
 */
package com.nortedor.app110;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import cn.sharesdk.framework.Platform;

import com.google.gson.JsonObject;
import com.nortedor.app110.activity.JumpToWapActivity;
import com.nortedor.app110.activity.ReplyListActivity;
import com.nortedor.app110.response.model._ReplyInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sharing: the share screen, the platform, and the report to ShareRecord.ashx. */
public class ShareTest extends ReplyTestBase {

	/**
	 * The order of the dialog's items. The right-menu test pairs each index with its Tp.
	 */
	static final String[] LABELS = { "新浪微博", "腾讯微博", "微信好友", "微信朋友圈", "易信好友", "易信朋友圈", "短信" };

	@Test
	public void articleIsSharedThroughThePickedPlatformAndReported() {
		int favs = count("FavRes");
		JumpToWapActivity a = openArticle("r103");
		// Opening the article sends a FavRes request, which is awaited before sharing.
		nextRequest("FavRes", favs);
		WebView web = a.findViewById(R.id.JumpWebView);
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl()); // the page is in
		a.findViewById(R.id.ShareBtn).performClick();
		assertArrayEquals(LABELS, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		int shares = count("ShareRecord");
		pickPlatform("微信好友");
		JsonObject record = nextRequest("ShareRecord", shares);
		assertShared("Wechat", "市公安局发布夏季防溺水提示", "http://share.example/ShareHtml.aspx?guid=r103");
		// Sharing from an article sends the same Tp as the menu share for this label, together
		// with the article's guid and Cid 1001.
		assertEquals("22", s(record, "Tp"));
		assertEquals("r103", s(record, "Guid"));
		assertEquals("1001", s(record, "Cid"));

		// a page of the wap site without ".htm" in its address is shared as the resource
		web.loadUrl("http://wap.example/list?IMSI=1");
		shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
		a.findViewById(R.id.ShareBtn).performClick();
		pickPlatform("微信好友");
		assertShared("Wechat", "市公安局发布夏季防溺水提示", "http://share.example/ShareHtml.aspx?guid=r103");
	}

	@Test
	public void aReplyIsSharedFromItsActionBar() {
		RepliesTest.seed("r108", "值得分享的跟帖", "");
		ReplyListActivity list = RepliesTest.openReplyList("r108");
		ListView lv = list.findViewById(R.id.ResListView);
		waitFor("rows", () -> lv.getAdapter() != null && RepliesTest.contents(lv).contains("值得分享的跟帖"));
		tap(row(lv, o -> "值得分享的跟帖".equals(((_ReplyInfo) o).Content)));
		list.findViewById(R.id.ShareLayout).performClick();
		int shares = count("ShareRecord");
		pickPlatform("新浪微博");
		JsonObject record = nextRequest("ShareRecord", shares);
		assertShared("SinaWeibo", "平川区开展反电信诈骗宣传", "http://share.example/ShareHtml.aspx?guid=r108");
		// Shared from a reply, this platform reports Tp 1 with the resource's guid and Cid 1001.
		assertEquals("1", s(record, "Tp"));
		assertEquals("r108", s(record, "Guid"));
		assertEquals("1001", s(record, "Cid"));
	}

	@Test
	public void rightMenuShareReportsEachPlatformWithItsShareTp() {
		String[] tps = { "1", "2", "22", "23", "38", "39", "19" };
		MainActivity main = tapFunction("分享");
		for (int i = 0; i < LABELS.length; i++) {
			// Each pick closes the dialog, so the function is tapped again for every platform
			// after the first.
			if (i > 0)
				tapFunction(main, "分享");
			int shares = count("ShareRecord");
			pickPlatform(LABELS[i]);
			JsonObject record = nextRequest("ShareRecord", shares);
			assertEquals(LABELS[i], tps[i], s(record, "Tp"));
			// Menu shares belong to no resource, so they carry Guid 0 and Cid -1.
			assertEquals("0", s(record, "Guid"));
			assertEquals("-1", s(record, "Cid"));
		}
		// Index 1 of getLastShared holds the ShareParams and index 0 holds the platform, the same
		// layout assertShared reads.
		Platform.ShareParams last = (Platform.ShareParams) Platform.getLastShared()[1];
		assertEquals("http://share.example/", last.url);
		assertTrue(last.text, last.text.startsWith("我正在用白银手机台看本地新闻，推荐给你！"));
	}

	/** What the share stand-in was handed last: the platform, the title, the link in the text. */
	static void assertShared(String platform, String title, String url) {
		Object[] last = Platform.getLastShared();
		Platform.ShareParams p = (Platform.ShareParams) last[1];
		assertEquals(platform, ((Platform) last[0]).getName());
		assertEquals(title, p.title);
		assertEquals(url, p.url);
		// The shared text must begin with the title.
		assertTrue(p.text, p.text.startsWith(title));
	}
}
