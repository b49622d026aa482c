package com.nortedor.app110;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nortedor.app110.activity.JumpToWapActivity;
import com.nortedor.app110.response.model._Res;
import com.nortedor.app110.response.model.FunctionInfo;

import java.util.List;
import java.util.function.Predicate;

import org.robolectric.shadows.ShadowAlertDialog;

/** Helpers of the article, reply and share tests: reaching the screens and acting on them. */
public abstract class ReplyTestBase extends AppTestBase {

	/** Home screen → taps the row of the resource with this Guid → the page it opens. */
	static JumpToWapActivity openArticle(String guid) {
		MainActivity main = startApp();
		// found is filled by findItem as {adapter view, position}; an array because the lambda
		// cannot assign a local.
		Object[] found = new Object[2];
		waitFor("row " + guid, () -> findItem(main.getWindow().getDecorView(),
				o -> o instanceof _Res && guid.equals(((_Res) o).Guid), found));
		AdapterView<?> list = (AdapterView<?>) found[0];
		// A null convertView makes the adapter build a fresh row, so the click only works if the
		// adapter puts the listener on the row view itself.
		list.getAdapter().getView((Integer) found[1], null, list).performClick();
		return follow(JumpToWapActivity.class);
	}

	/** Home screen → right menu → taps the function of this name. */
	static MainActivity tapFunction(String name) {
		MainActivity main = startApp();
		tapFunction(main, name);
		return main;
	}

	static void tapFunction(MainActivity main, String name) {
		Object[] found = new Object[2];
		waitFor("function " + name, () -> findItem(main.getWindow().getDecorView(),
				o -> o instanceof FunctionInfo && name.equals(((FunctionInfo) o).Name), found));
		AdapterView<?> grid = (AdapterView<?>) found[0];
		grid.getAdapter().getView((Integer) found[1], null, grid).performClick();
	}

	/** Finds an adapter view under v holding an item that matches: {view, position}. */
	static boolean findItem(View v, Predicate<Object> match, Object[] found) {
		// An adapter view with no match is still searched as a ViewGroup below, so adapter views
		// nested inside it are found too; the first match depth-first wins.
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			Adapter a = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; i < a.getCount(); i++)
				if (match.test(a.getItem(i))) {
					found[0] = v;
					found[1] = i;
					return true;
				}
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (findItem(((ViewGroup) v).getChildAt(i), match, found))
					return true;
		return false;
	}

	/** The row view the list shows for the first item that matches. */
	static View row(ListView list, Predicate<Object> match) {
		// Only this list's adapter is searched, not nested views; null when nothing matches.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (match.test(list.getAdapter().getItem(i)))
				return list.getAdapter().getView(i, null, list);
		return null;
	}

	/** A finger down and up on the view, as a tap (the looper is not idled). */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Down and up share the down time t, and the up comes 50 ms later; (5, 5) is in the view's
		// own coordinates.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** Types into the open reply box and sends it. */
	static void sendReply(Activity a, String text) {
		EditText edit = a.findViewById(R.id.editText1);
		// Fails here, instead of with a null pointer, when the reply box layout is not showing.
		assertNotNull("reply box open", edit);
		edit.setText(text);
		a.findViewById(R.id.FinishWriteReplyBtn).performClick();
	}

	/** The texts of all TextViews under v, joined. */
	static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView)
			b.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** Picks a platform on the share screen that is showing. */
	static void pickPlatform(String label) {
		// Only the most recently shown alert dialog is searched.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("share screen", dialog);
		CharSequence[] items = shadowOf(dialog).getItems();
		for (int i = 0; i < items.length; i++)
			if (label.contentEquals(items[i])) {
				shadowOf(dialog).clickOnItem(i);
				return;
			}
		throw new AssertionError("no platform " + label);
	}

	/** Waits for the server to receive one more request at the endpoint and returns it. */
	static JsonObject nextRequest(String endpoint, int before) {
		// before must be a count taken before the action, as from count(). If several requests
		// arrive, the last one is returned.
		waitFor(endpoint, () -> server.backend.getRequests(endpoint).size() > before);
		List<JsonObject> all = server.backend.getRequests(endpoint);
		return all.get(all.size() - 1);
	}

	static int count(String endpoint) {
		return server.backend.getRequests(endpoint).size();
	}

	static String s(JsonObject o, String key) {
		// null when the key is absent.
		return o.has(key) ? o.get(key).getAsString() : null;
	}
}
