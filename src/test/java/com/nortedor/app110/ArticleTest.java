package com.nortedor.app110;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.nortedor.app110.activity.JumpToWapActivity;
import com.nortedor.app110.activity.ReplyListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The article page: the page, its counts, favourite, like, reply box, reply count. */
public class ArticleTest extends ReplyTestBase {

	@Test
	public void articleLoadsShowsCountsAndTakesFavouriteLikeAndReply() {
		// Counted before the page opens, so the FavRes request awaited next is the check the page
		// sends on opening.
		int favs = count("FavRes");
		JumpToWapActivity a = openArticle("r103");
		WebView web = a.findViewById(R.id.JumpWebView);
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl()
				.matches("http://203\\.0\\.113\\.10:5514/page/r103\\.html\\?IMSI=.*&ClientFlag=110"));
		JsonObject check = nextRequest("FavRes", favs);
		// Tp "0" only asks whether this is a favourite; "1" adds it and "2" deletes it.
		assertEquals("0", s(check, "Tp"));
		// The same check is handled again here to read the counts the page was given, so the
		// expected texts need no fixed numbers.
		JsonObject now = server.backend.handle("FavRes", check);
		Button replies = a.findViewById(R.id.ReplyNumView), up = a.findViewById(R.id.UpBtn);
		int replyTimes = Integer.parseInt(s(now, "ReplyTimes")), agree = Integer.parseInt(s(now, "AgreeTimes"));
		// Counted again after that extra handling, so the first tap's request is the next one and
		// the second tap's is the one after.
		favs = count("FavRes");
		waitFor("counts", () -> replies.getText().toString().equals(replyTimes + "跟帖")
				&& up.getText().toString().equals(agree + "赞"));

		// favourite on, then off: icon and server follow
		ImageView fav = a.findViewById(R.id.FavBtn);
		fav.performClick();
		assertEquals("1", s(nextRequest("FavRes", favs), "Tp"));
		// The icon changes only once the answer has been handled.
		settle(500);
		assertEquals(R.drawable.huangsexingxing, icon(fav));
		assertTrue(server.backend.getUser(userKey(check)).favourites.contains("r103"));
		fav.performClick();
		assertEquals("2", s(nextRequest("FavRes", favs + 1), "Tp"));
		settle(500); // the answer is shown
		assertEquals(R.drawable.jiaruxuze, icon(fav));
		assertFalse(server.backend.getUser(userKey(check)).favourites.contains("r103"));

		// like: "+1" floats, the count rises once, AddReply type 1 is sent once
		int likes = count("AddReply");
		tap(up);
		assertTrue(texts(a.findViewById(R.id.RelativeLayout01)).contains("+1|"));
		assertEquals((agree + 1) + "赞", up.getText().toString());
		JsonObject like = nextRequest("AddReply", likes);
		assertEquals("1", s(like, "Tp"));
		assertEquals("r103", s(like, "Guid"));
		// A second tap must neither send again nor raise the count a second time.
		tap(up);
		settle(300);
		assertEquals(likes + 1, count("AddReply"));
		assertEquals((agree + 1) + "赞", up.getText().toString());

		// reply box: sent with AddReplyRecord, the count rises
		int sent = count("AddReplyRecord");
		a.findViewById(R.id.InputLayout).performClick();
		sendReply(a, "文章页的跟帖");
		JsonObject reply = nextRequest("AddReplyRecord", sent);
		assertEquals("r103", s(reply, "Guid"));
		assertEquals("文章页的跟帖", s(reply, "Content"));
		// A reply written from the article page quotes nothing.
		assertEquals("", s(reply, "QuoteID"));
		waitFor("count +1", () -> replies.getText().toString().equals((replyTimes + 1) + "跟帖"));
		assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
		assertNull("box closed", a.findViewById(R.id.editText1));

		// the reply count opens the reply list of this resource
		replies.performClick();
		Intent next = nextStarted();
		assertEquals(ReplyListActivity.class.getName(), next.getComponent().getClassName());
		// The list is handed the count already raised by the reply just sent.
		assertEquals((replyTimes + 1) + "", next.getStringExtra("ReplyNum"));
	}

	@Test
	public void favouriteStateFromCheckAndEmptyReplyIsRefused() {
		// not a favourite: the check shows the plain icon; a tap adds it
		JumpToWapActivity a = checked("r106");
		ImageView fav = a.findViewById(R.id.FavBtn);
		// The backend may still hold this favourite from an earlier test, so it is taken off first
		// and the add below starts from the plain icon.
		if (icon(fav) == R.drawable.huangsexingxing) // left over: take it off first
			toggle(fav, "2");
		assertEquals(R.drawable.jiaruxuze, icon(fav));
		toggle(fav, "1");
		// Finishing makes the next opening run a fresh check.
		a.finish();

		// opened again, the check reports the favourite: the star shows and a tap deletes it
		a = checked("r106");
		ImageView fav2 = a.findViewById(R.id.FavBtn);
		assertEquals(R.drawable.huangsexingxing, icon(fav2));
		toggle(fav2, "2");
		assertEquals(R.drawable.jiaruxuze, icon(fav2));

		// an empty reply is refused with a toast and nothing is sent
		int sent = count("AddReplyRecord");
		a.findViewById(R.id.InputLayout).performClick();
		sendReply(a, "");
		settle(200);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, count("AddReplyRecord"));

		// back closes the open box and leaves the page as it is
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(a.findViewById(R.id.editText1));
		assertFalse(a.isFinishing());
	}

	/** Opens the article and lets the favourite check be answered. */
	static JumpToWapActivity checked(String guid) {
		int favs = count("FavRes");
		JumpToWapActivity a = openArticle(guid);
		nextRequest("FavRes", favs);
		settle(500);
		return a;
	}

	static void toggle(View fav, String tp) {
		int n = count("FavRes");
		fav.performClick();
		assertEquals(tp, s(nextRequest("FavRes", n), "Tp"));
	}

	static int icon(View v) {
		// 0 when there is no background; otherwise the drawable resource the background was
		// created from.
		return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static String userKey(JsonObject req) {
		// The first non-empty one of Tel, IMSI and IMEI, in that order; a missing or empty field
		// counts as absent.
		for (String k : new String[] { "Tel", "IMSI", "IMEI" })
			if (s(req, k) != null && !s(req, k).isEmpty())
				return s(req, k);
		return "anonymous";
	}
}
