/*
 * Robolectric tests of reply handling on three screens: a resource's reply list, reached through
 * its article, and the hot-reply and reply-audit lists, opened from the app's function entries.
 * Each test first puts replies, likes and avatars straight into the backend object, then opens a
 * screen and taps rows to open their action bars. It checks both the rows shown and the requests
 * recorded. Failures are staged by making the backend answer every request with a given status and
 * body, then restoring its normal answers. Request counts taken before an action let nextRequest
 * return what that action sent.
 */
package com.nortedor.app110;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.eltato.liveplayer.PlayerPortraitActivity;
import com.nortedor.app110.activity.HotReplyActivity;
import com.nortedor.app110.activity.JumpToWapActivity;
import com.nortedor.app110.activity.ReplyCheckActivity;
import com.nortedor.app110.response.model._HotReplyInfo;
import com.nortedor.app110.activity.ReplyListActivity;
import com.nortedor.app110.response.model._ReplyInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

/** The reply list of a resource, hot replies and the reply audit. */
public class RepliesTest extends ReplyTestBase {

	@Test
	public void replyListShowsSectionsLoadsMoreAndActsOnAReply() {
		// Eleven replies and one like on reply 5 make two sections. Reply 5 goes in the hot
		// section, and the newest section holds the latest replies, with reply 1 not on the first
		// page.
		List<String> ids = new ArrayList<>();
		for (int i = 1; i <= 11; i++)
			ids.add(seed("r108", "列表跟帖" + i, ""));
		like(ids.get(4));
		ReplyListActivity list = openReplyList("r108");
		ListView lv = list.findViewById(R.id.ResListView);
		waitFor("rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 10);

		// hot section, then the newest section; the floating tag names the first
		List<String> shown = contents(lv);
		assertEquals("hot", shown.get(0));
		assertTrue(shown.toString(), shown.indexOf("列表跟帖5") > 0 && shown.indexOf("newest") > shown.indexOf("列表跟帖5"));
		assertEquals("列表跟帖11", shown.get(shown.indexOf("newest") + 1));
		// Reply 1 arrives only with the second page, loaded below.
		assertFalse(shown.contains("列表跟帖1"));
		View floatTag = list.findViewById(R.id.FloatReplyTagLayout);
		assertEquals(View.VISIBLE, floatTag.getVisibility());
		assertEquals("热门跟帖", ((Button) floatTag.findViewById(R.id.ReplyTypeTitleView)).getText().toString());

		// at the end the next page loads
		int pages = count("GetReplyRecord");
		lv.setSelection(lv.getAdapter().getCount() - 2); // the last reply (the footer is not selectable)
		// PIndex counts pages from 0, so the second page is asked for with "1".
		assertEquals("1", s(nextRequest("GetReplyRecord", pages), "PIndex"));
		waitFor("page 2", () -> contents(lv).contains("列表跟帖1"));
		// back at the top after that page, the floating tag still names the hot section
		lv.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("热门跟帖", ((Button) floatTag.findViewById(R.id.ReplyTypeTitleView)).getText().toString());
		// scrolled past the newest tag, the floating tag names the newest section
		View newestTag = null;
		// The loop keeps the last laid-out child that carries a section title, here the newest
		// tag. Scrolling by its top plus one pixel moves that tag just above the top edge.
		for (int i = 0; i < lv.getChildCount(); i++)
			if (lv.getChildAt(i).findViewById(R.id.ReplyTypeTitleView) != null)
				newestTag = lv.getChildAt(i);
		lv.scrollListBy(newestTag.getTop() + 1);
		assertEquals("最新跟帖", ((Button) floatTag.findViewById(R.id.ReplyTypeTitleView)).getText().toString());

		// a reply's action bar: like counts once
		View bar = openBar(list, lv, "列表跟帖11");
		TextView up = bar.findViewById(R.id.UpTextView);
		assertEquals("0赞", up.getText().toString());
		// The first tap on the like area shows 1赞 and a +1 mark, and sends AddReply with Tp 2 and
		// reply 11's MsgID as QuoteID. A second tap sends nothing and leaves 1赞.
		int likes = count("AddReply");
		tap(bar.findViewById(R.id.UpLayout));
		assertEquals("1赞", up.getText().toString());
		assertTrue(texts(list.findViewById(R.id.RelativeLayout01)).contains("+1|"));
		JsonObject like = nextRequest("AddReply", likes);
		assertEquals("2", s(like, "Tp"));
		assertEquals(ids.get(10), s(like, "QuoteID"));
		tap(bar.findViewById(R.id.UpLayout));
		settle(200);
		assertEquals(likes + 1, count("AddReply"));
		assertEquals("1赞", up.getText().toString());

		// copy: the text is on the clipboard, with a toast
		bar.findViewById(R.id.CopyLayout).performClick();
		// The copied text is read back from the application's ClipboardManager. Copying also
		// closes the action bar, so its CopyLayout is gone.
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("列表跟帖11", clip.getText().toString());
		assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
		assertNull("bar closed", list.findViewById(R.id.CopyLayout));
	}

	@Test
	public void replyWithQuoteShowsTheQuotedChain() {
		// The quoted reply gets an avatar so that the row built for it can be reused below for a
		// reply without one.
		String first = seed("r102", "被引用的第一条", "");
		avatar(first);
		seed("r102", "引用第一条的回复", first);
		ReplyListActivity list = openReplyList("r102");
		ListView lv = list.findViewById(R.id.ResListView);
		waitFor("rows", () -> contents(lv).contains("引用第一条的回复"));
		// a row that showed an avatar, reused for a reply without one, shows none
		View withAvatar = row(lv, o -> "被引用的第一条".equals(((_ReplyInfo) o).Content));
		ImageView icon = withAvatar.findViewById(R.id.IconView);
		waitFor("avatar", () -> icon.getDrawable() != null);
		// Passing withAvatar as the view to reuse rebinds it to the quoting reply. The icon must
		// be cleared, not left showing the first author's image.
		lv.getAdapter().getView(contents(lv).indexOf("引用第一条的回复"), withAvatar, lv);
		assertNull(icon.getDrawable());
		int sent = count("AddReplyRecord");
		// Replying from the quoting reply's bar sends AddReplyRecord with a non-empty QuoteID. The
		// new row then shows both earlier replies as nested quote boxes.
		openBar(list, lv, "引用第一条的回复").findViewById(R.id.ReplyLayout).performClick();
		sendReply(list, "再引用一层");
		String quoted = s(nextRequest("AddReplyRecord", sent), "QuoteID");
		assertFalse(quoted.isEmpty());
		waitFor("new reply", () -> contents(lv).contains("再引用一层"));
		View row = row(lv, o -> "再引用一层".equals(((_ReplyInfo) o).Content));
		ViewGroup quotes = row.findViewById(R.id.ReplyQuoteLayout);
		assertEquals(View.VISIBLE, quotes.getVisibility());
		// the oldest quote is the outer box (id 10), the nearer one inside it
		assertEquals("被引用的第一条", ((TextView) quotes.findViewById(10).findViewById(R.id.ReplyContentView)).getText().toString());
		assertEquals("引用第一条的回复", ((TextView) quotes.findViewById(11).findViewById(R.id.ReplyContentView)).getText().toString());
	}

	@Test
	public void withoutRepliesTheFirstReplyIsAskedFor() {
		// r110 starts with no replies, so the empty message and the write-first button are shown.
		ReplyListActivity list = openReplyList("r110");
		View none = list.findViewById(R.id.NoReplyMsgLayout);
		waitFor("no replies", () -> none.getVisibility() == View.VISIBLE);
		Button count = list.findViewById(R.id.ReplyNumView);
		int before = Integer.parseInt(count.getText().toString().replace("跟帖", ""));
		list.findViewById(R.id.WriteFirstReplyBtn).performClick();
		// Back is sent as a down and an up event, and it must close only the reply box, leaving
		// the activity running.
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertNull("back closes only the box", list.findViewById(R.id.editText1));
		assertFalse(list.isFinishing());
		list.findViewById(R.id.WriteFirstReplyBtn).performClick();
		// After the first reply the count rises by one, the empty message hides, and the list
		// shows the newest section title.
		sendReply(list, "沙发");
		ListView lv = list.findViewById(R.id.ResListView);
		waitFor("first reply listed", () -> lv.getAdapter() != null && contents(lv).contains("沙发"));
		assertEquals((before + 1) + "跟帖", count.getText().toString());
		assertEquals(View.GONE, none.getVisibility());
		assertEquals("最新跟帖", ((Button) list.findViewById(R.id.ReplyTypeTitleView)).getText().toString());
	}

	@Test
	public void aFailedReplyLoadEndsTheLoadingAndTheNextScrollAsksAgain() throws Exception {
		for (int i = 1; i <= 11; i++)
			seed("r106", "重试跟帖" + i, "");
		// The article's FavRes check is awaited before every answer is set to fail with status
		// 500, so the failing request is the reply list's load. After it the list must hide its
		// loading layout.
		int favs = count("FavRes");
		JumpToWapActivity a = openArticle("r106");
		nextRequest("FavRes", favs);
		settle(300);
		answerAllWith(500, "");
		a.findViewById(R.id.ReplyNumView).performClick();
		ReplyListActivity failed = follow(ReplyListActivity.class);
		waitFor("loading ended", () -> failed.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);

		// With normal answers back, the list is reopened. Its first page holds more than 10 rows,
		// and the next page, failed and then retried, must add at least one more.
		answerFromStandIn();
		a.findViewById(R.id.ReplyNumView).performClick();
		ListView lv = follow(ReplyListActivity.class).findViewById(R.id.ResListView);
		waitFor("page 0", () -> ResListTest.rows(lv) > 10);
		assertPageAfterAFailure(lv, ResListTest.rows(lv) + 1);
	}

	@Test
	public void hotRepliesAskAgainAfterAFailedPageAndEndOnAnEmptyOne() throws Exception {
		// Twenty seeded replies give two pages of ten. After the retried second page, an empty
		// HotReplyList answer ends paging and removes the footer.
		for (int i = 1; i <= 20; i++)
			seed("r106", "热门分页" + i, "");
		tapFunction("热点反馈");
		ListView lv = follow(HotReplyActivity.class).findViewById(R.id.ResListView);
		waitFor("page 0", () -> ResListTest.rows(lv) == 10);
		assertPageAfterAFailure(lv, 20);
		answerAllWith(200, "{\"HotReplyList\":[]}");
		ResListTest.scrollToEnd(lv);
		waitFor("paging ended", () -> lv.getFooterViewsCount() == 0);
	}

	@Test
	public void hotRepliesShowTheirResourceWhichOpensAndTakeActions() {
		// Forty likes put this reply at the top of the hot list, and its avatar lets the row-reuse
		// checks below tell the icons apart.
		String msgId = seed("r112", "热议的图文跟帖", "");
		avatar(msgId);
		for (int i = 0; i < 40; i++)
			like(msgId);
		tapFunction("热点反馈");
		HotReplyActivity hot = follow(HotReplyActivity.class);
		ListView lv = hot.findViewById(R.id.ResListView);
		waitFor("hot rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
		_HotReplyInfo top = (_HotReplyInfo) lv.getAdapter().getItem(0);
		assertEquals("热议的图文跟帖", top.ReplyInfo.Content);
		View row = lv.getAdapter().getView(0, null, lv);
		String shown = texts(row);
		// Row 0 shows the like count 40, the resource's title, the label 头条 and the resource's
		// reply count taken from ReplyTimes.
		assertTrue(shown, shown.contains("40|") && shown.contains("市区部分路段临时交通管制公告|") && shown.contains("头条|"));
		int replyTimes = Integer.parseInt(top.ResInfo.ReplyTimes);
		assertTrue(shown, shown.contains(replyTimes + "跟帖|"));

		// the list reuses the row for a reply without an avatar and back: each shows only its own
		ImageView icon = row.findViewById(R.id.IconView);
		waitFor("avatar", () -> icon.getDrawable() != null);
		Object[] plain = new Object[2];
		// findItem fills plain with the matching item and its position. Rebinding row to that
		// avatar-less item clears the icon, and rebinding it back to item 0 must leave no
		// background on the icon.
		assertTrue(findItem(lv, o -> TextUtils.isEmpty(((_HotReplyInfo) o).ReplyInfo.HeadPortrait), plain));
		lv.getAdapter().getView((Integer) plain[1], row, lv);
		assertNull(icon.getDrawable());
		lv.getAdapter().getView(0, row, lv);
		assertNull(icon.getBackground());

		// the resource opens its article (image-text) or its player (video)
		row.findViewById(R.id.ResLayout).performClick();
		// Item 0's resource opens JumpToWapActivity with its page in Jump_Wap_Url. An item whose
		// resource has Tp "1" opens PlayerPortraitActivity instead.
		Intent article = nextStarted();
		assertEquals(JumpToWapActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("http://203.0.113.10:5514/page/r112.html", article.getStringExtra("Jump_Wap_Url"));
		Object[] video = new Object[2];
		assertTrue(findItem(lv, o -> "1".equals(((_HotReplyInfo) o).ResInfo.Tp), video));
		lv.getAdapter().getView((Integer) video[1], null, lv).findViewById(R.id.ResLayout).performClick();
		assertEquals(PlayerPortraitActivity.class.getName(), nextStarted().getComponent().getClassName());

		// the action bar: like once, reply raises the resource's count
		int likes = count("AddReply");
		// Tapping the row opens its action bar. Two taps on like send a single AddReply that
		// quotes the reply under its resource, and the item's AgreeTimes becomes "41" in place.
		tap(row);
		View up = hot.findViewById(R.id.UpLayout);
		tap(up);
		tap(up);
		JsonObject like = nextRequest("AddReply", likes);
		assertEquals(msgId, s(like, "QuoteID"));
		assertEquals("r112", s(like, "Guid"));
		assertEquals("41", top.ReplyInfo.AgreeTimes);
		settle(200);
		assertEquals(likes + 1, count("AddReply"));
		tap(row); // closes the bar
		tap(row);
		// A reply sent from the reopened bar quotes the hot reply, and the resource's count shown
		// in row 0 rises by one.
		int sent = count("AddReplyRecord");
		hot.findViewById(R.id.ReplyLayout).performClick();
		sendReply(hot, "热议里的回复");
		assertEquals(msgId, s(nextRequest("AddReplyRecord", sent), "QuoteID"));
		waitFor("count +1", () -> texts(lv.getAdapter().getView(0, null, lv)).contains((replyTimes + 1) + "跟帖|"));
	}

	@Test
	public void auditDeleteHidesTheReplyAfterConfirmation() {
		seed("r112", "审核保留的跟帖", "");
		String gone = seed("r112", "审核删除的跟帖", "");
		ReplyCheckActivity audit = openAudit();
		ListView lv = audit.findViewById(R.id.ResListView);
		int deletes = count("UpdateReplyState");
		// Confirming sends UpdateReplyState with the reply's MsgID and ShowState 2. After the
		// success toast and 500 ms, the deleted row must leave the list.
		deleteRow(audit, lv, "审核删除的跟帖");
		JsonObject req = nextRequest("UpdateReplyState", deletes);
		assertEquals(gone, s(req, "MsgID"));
		assertEquals("2", s(req, "ShowState"));
		waitFor("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the row collapses
		waitFor("row gone", () -> !auditContents(lv).contains("审核删除的跟帖"));

		// the resource's reply list no longer shows it
		row(lv, o -> "审核保留的跟帖".equals(((_HotReplyInfo) o).ReplyInfo.Content)).findViewById(R.id.ResLayout).performClick();
		JumpToWapActivity article = follow(JumpToWapActivity.class);
		settle(500);
		// The kept reply's resource opens its article, and the article's count opens the reply
		// list, which must show the kept reply and not the deleted one.
		article.findViewById(R.id.ReplyNumView).performClick();
		ListView replies = follow(ReplyListActivity.class).findViewById(R.id.ResListView);
		waitFor("list", () -> replies.getAdapter() != null && contents(replies).contains("审核保留的跟帖"));
		assertFalse(contents(replies).contains("审核删除的跟帖"));
	}

	@Test
	public void auditTwoDeletesAtOnceRemoveTheirOwnReplies() {
		seed("r112", "审核连删之后的跟帖", "");
		seed("r112", "审核连删的第二条", "");
		seed("r112", "审核连删的第一条", "");
		ReplyCheckActivity audit = openAudit();
		ListView lv = audit.findViewById(R.id.ResListView);
		int deletes = count("UpdateReplyState");
		// Both deletes are confirmed before the first answer is handled. Once both are answered
		// and collapsed, the reply seeded first must top the list, so each delete removed its own
		// row and not a neighbour.
		deleteRow(audit, lv, "审核连删的第一条");
		tap(lv.getChildAt(0)); // closes the bar; the first answer is not in yet
		deleteRow(audit, lv, "审核连删的第二条");
		waitFor("both answered", () -> count("UpdateReplyState") == deletes + 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the rows collapse
		waitFor("both rows gone", () -> "审核连删之后的跟帖".equals(auditContents(lv).get(0)));
	}

	@Test
	public void auditDeleteNotDoneKeepsTheRow() {
		String msgId = seed("r112", "已被别处删除的跟帖", "");
		ReplyCheckActivity audit = openAudit();
		ListView lv = audit.findViewById(R.id.ResListView);
		// Renaming the stored MsgID leaves the delete request matching no reply. The failure toast
		// follows, and the row is still listed after the collapse time.
		for (Backend.Reply r : server.backend.getReplies())
			if (r.msgId.equals(msgId))
				r.msgId = "removed-" + msgId; // gone from the server meanwhile: the answer is not "1"
		int deletes = count("UpdateReplyState");
		deleteRow(audit, lv, "已被别处删除的跟帖");
		nextRequest("UpdateReplyState", deletes);
		waitFor("refused", () -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(auditContents(lv).contains("已被别处删除的跟帖"));
	}

	@Test
	public void auditDeleteWithAnUnreadableAnswerKeepsTheRow() throws Exception {
		seed("r112", "空答复时的跟帖", "");
		ReplyCheckActivity audit = openAudit();
		ListView lv = audit.findViewById(R.id.ResListView);
		// A 200 answer whose body is HTML must be handled like a refusal: the failure toast is
		// shown and the row stays.
		answerAllWith(200, "<html>error</html>");
		deleteRow(audit, lv, "空答复时的跟帖");
		waitFor("refused", () -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(auditContents(lv).contains("空答复时的跟帖"));
	}

	@Test
	public void auditReplyRaisesTheCountAndBackClosesTheBox() {
		String msgId = seed("r113", "审核时回复的跟帖", "");
		ReplyCheckActivity audit = openAudit();
		ListView lv = audit.findViewById(R.id.ResListView);
		// i is the item's adapter position, and the child to tap is found by subtracting the first
		// visible position. The resource's ReplyTimes is read first so the row can be checked for
		// one more after sending.
		int i = auditContents(lv).indexOf("审核时回复的跟帖");
		int replyTimes = Integer.parseInt(((_HotReplyInfo) lv.getAdapter().getItem(i)).ResInfo.ReplyTimes);
		tap(lv.getChildAt(i - lv.getFirstVisiblePosition()));
		audit.findViewById(R.id.ReplyLayout).performClick();
		int sent = count("AddReplyRecord");
		sendReply(audit, "审核员的回复");
		assertEquals(msgId, s(nextRequest("AddReplyRecord", sent), "QuoteID"));
		waitFor("count +1", () -> texts(lv.getAdapter().getView(i, null, lv)).contains((replyTimes + 1) + "跟帖|"));

		// the back key closes an open reply box
		tap(lv.getChildAt(i - lv.getFirstVisiblePosition()));
		audit.findViewById(R.id.ReplyLayout).performClick();
		// A reopened box must be closed by a single back down event.
		assertNotNull(audit.findViewById(R.id.editText1));
		audit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull("reply box closed", audit.findViewById(R.id.editText1));
	}

	@Test
	public void aReplyNotSentStaysInItsBox() throws Exception {
		ReplyListActivity list = openReplyList("r102");
		list.findViewById(R.id.InputLayout).performClick();
		// Every request fails from just after the box opens, so sending fails. The box reappears
		// holding the unsent text, and a network-failure toast is shown.
		answerAllWith(500, "");
		sendReply(list, "没发出去的跟帖");
		waitFor("box again", () -> list.findViewById(R.id.editText1) != null);
		assertEquals("没发出去的跟帖", ((TextView) list.findViewById(R.id.editText1)).getText().toString());
		assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	// ---------------------------------------------------------------- helpers

	/** The next page fails; scrolled to the end again, the list asks again and gets it. */
	private void assertPageAfterAFailure(ListView lv, int rows) throws Exception {
		// The toast count taken first shows when the failed page has been handled. Normal answers
		// then return, and the list goes to the top and back to the end so the end is reached
		// anew, after which rows must reach the given number.
		answerAllWith(500, "");
		int toasts = ShadowToast.shownToastCount();
		ResListTest.scrollToEnd(lv);
		waitFor("failure", () -> ShadowToast.shownToastCount() > toasts);
		answerFromStandIn();
		lv.setSelection(0);
		ResListTest.scrollToEnd(lv);
		waitFor("next page", () -> ResListTest.rows(lv) >= rows);
	}

	/** Article of the resource (a home row) → its reply count → the reply list. */
	static ReplyListActivity openReplyList(String guid) {
		// The FavRes count taken first lets the helper wait for the article's own check before
		// tapping its reply count.
		int favs = count("FavRes");
		JumpToWapActivity a = openArticle(guid);
		nextRequest("FavRes", favs);
		settle(300);
		a.findViewById(R.id.ReplyNumView).performClick();
		return follow(ReplyListActivity.class);
	}

	/** Taps the reply row with this content and returns the action bar it opens. */
	static View openBar(android.app.Activity a, ListView lv, String content) {
		// The row is found by content among the adapter's items and tapped. After the looper runs,
		// the bar is the parent of the like area, and the helper fails if no bar opened.
		tap(row(lv, o -> content.equals(((_ReplyInfo) o).Content)));
		shadowOf(Looper.getMainLooper()).idle();
		View bar = a.findViewById(R.id.UpLayout);
		assertNotNull("action bar", bar);
		return (View) bar.getParent();
	}

	static ReplyCheckActivity openAudit() {
		// The audit screen is entered through the 留言审核 function and must be titled 跟帖审核. The
		// helper returns once the list has at least one laid-out row.
		tapFunction("留言审核");
		ReplyCheckActivity audit = follow(ReplyCheckActivity.class);
		assertEquals("跟帖审核", ((TextView) audit.findViewById(R.id.tvTitle)).getText().toString());
		ListView lv = audit.findViewById(R.id.ResListView);
		waitFor("audit rows", () -> lv.getAdapter() != null && lv.getChildCount() > 0);
		return audit;
	}

	/** Taps the shown audit row with this content, then delete, and confirms. */
	static void deleteRow(ReplyCheckActivity audit, ListView lv, String content) {
		// The reply must be among the laid-out rows, since the tap goes to a child view found by
		// subtracting the first visible position. The confirm dialog must ask 确定删除这条评论？ before its
		// positive button is pressed.
		int i = auditContents(lv).indexOf(content);
		assertTrue(content, i >= 0 && i < lv.getChildCount());
		tap(lv.getChildAt(i - lv.getFirstVisiblePosition()));
		audit.findViewById(R.id.DeleteLayout).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除这条评论？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static List<String> auditContents(ListView lv) {
		List<String> out = new ArrayList<>();
		// Only _HotReplyInfo items are taken, giving reply contents in adapter order.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) instanceof _HotReplyInfo)
				out.add(((_HotReplyInfo) lv.getAdapter().getItem(i)).ReplyInfo.Content);
		return out;
	}

	/** The list as the user reads it: "hot" / "newest" for the section tags, else the contents. */
	static List<String> contents(ListView lv) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			// Section tags are reply items with MsgID "-1" (hot) or "-2" (newest). Any item that
			// is not a _ReplyInfo is left out.
			if (o instanceof _ReplyInfo)
				out.add("-1".equals(((_ReplyInfo) o).MsgID) ? "hot"
						: "-2".equals(((_ReplyInfo) o).MsgID) ? "newest" : ((_ReplyInfo) o).Content);
		}
		return out;
	}

	/** A reply the server holds already (sent by someone else). */
	static String seed(String guid, String content, String quoteId) {
		// The reply is handled by the backend directly under a fixed IMSI, without going through
		// the app. The new reply's MsgID is read from the answer.
		JsonObject req = new JsonObject();
		req.addProperty("Guid", guid);
		req.addProperty("Content", content);
		req.addProperty("QuoteID", quoteId);
		req.addProperty("IMSI", "460009999999999");
		return s(server.backend.handle("AddReplyRecord", req), "MsgID");
	}

	/** The reply's author has an avatar. */
	static void avatar(String msgId) {
		// Every stored reply with this MsgID gets an avatar URL built from the id, which the tests
		// then wait to see loaded into the row's icon.
		for (Backend.Reply r : server.backend.getReplies())
			if (r.msgId.equals(msgId))
				r.headPortrait = "http://203.0.113.10:5514/img/avatar_" + msgId + ".png";
	}

	/** Someone else likes the reply. */
	static void like(String msgId) {
		// An AddReply with Tp 2 and the reply as QuoteID is the same request the app sends to like
		// a reply. No user fields are set on it.
		JsonObject req = new JsonObject();
		req.addProperty("Tp", "2");
		req.addProperty("QuoteID", msgId);
		server.backend.handle("AddReply", req);
	}
}
