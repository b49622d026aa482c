package com.nortedor.app110;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;

import stubserver.StubServer;

/** Helpers shared by the micro-observation and opinion tests. */
public abstract class ObservationTestBase extends AppTestBase {
	private StubServer own;

	/** Taps a function of the right menu by its name. */
	static void openFunction(MainActivity main, String name) {
		main.findViewById(R.id.ivRightImage).performClick();
		GridView grid = main.findViewById(R.id.RightMenuGridView);
		waitFor("functions", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (name.equals(text(cell, R.id.ColumnNameView))) {
				cell.performClick();
				return;
			}
		}
		fail("no function " + name);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The list's rows (headers and footers left out) as the adapter builds them. */
	static List<View> rows(ListView list) {
		ListAdapter a = list.getAdapter();
		List<View> rows = new ArrayList<>();
		// Skips the header and footer rows. With 2 headers, 1 footer and a count of 13, rows 2 to
		// 11 are built: 10 rows. A missing adapter gives an empty list.
		for (int i = list.getHeaderViewsCount(); a != null && i < a.getCount() - list.getFooterViewsCount(); i++)
			rows.add(a.getView(i, null, list));
		return rows;
	}

	static List<String> texts(ListView list, int id) {
		List<String> t = new ArrayList<>();
		rows(list).forEach(r -> t.add(text(r, id)));
		return t;
	}

	static void waitForRows(String what, ListView list, int n) {
		waitFor(what, () -> list != null && list.getAdapter() != null && rows(list).size() == n);
	}

	/** A data item from field, value pairs. */
	static JsonObject item(String... fieldsAndValues) {
		JsonObject o = new JsonObject();
		// Takes the fields in pairs; an odd number of arguments throws
		// ArrayIndexOutOfBoundsException on the last one.
		for (int i = 0; i < fieldsAndValues.length; i += 2)
			o.addProperty(fieldsAndValues[i], fieldsAndValues[i + 1]);
		return o;
	}

	/** Lets animations (250 ms) run to their end. */
	static void animate() {
		// 400 ms covers a 250 ms animation with room to spare.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** Scrolls to the end of the list and waits for the next page to be added. */
	static void loadNextPage(ListView list, int total) {
		// Selecting the last row before the footers makes the list ask for its next page.
		list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
		waitForRows("next page", list, total);
	}

	/** Scrolls to the top, pulls the list down past its header and lets go. */
	static void pullToRefresh(ListView list) {
		list.setSelection(0);
		animate();
		long t = android.os.SystemClock.uptimeMillis();
		// Raw action codes: 0 is down, 2 is move, 1 is up. The 13 moves go from y 20 to 500 in
		// steps of 40, well past the header.
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, 10, 10, 0));
		for (int y = 20; y <= 500; y += 40)
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, 2, 10, y, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, 1, 10, 500, 0));
	}

	/** The requests an endpoint received after the first {@code skip} ones, as "field" values. */
	static List<String> sent(String endpoint, int skip, String field) {
		List<String> v = new ArrayList<>();
		List<JsonObject> all = server().backend.getRequests(endpoint);
		// A request without the field gives null. A skip larger than the request count throws
		// IndexOutOfBoundsException.
		all.subList(skip, all.size()).forEach(r -> v.add(r.has(field) ? r.get(field).getAsString() : null));
		return v;
	}

	/** The server the app talks to now: the shared one or the one of {@link #serveWith}. */
	static StubServer server() {
		return current;
	}

	private static StubServer current;

	/**
	 * Sends the app from now on to a server of its own whose data is the stand-in's data as
	 * changed by {@code change}, e.g. with more items than one page.
	 */
	protected void serveWith(String array, Consumer<JsonArray> change) throws Exception {
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/stubserver/data.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		change.accept(data.getAsJsonArray(array));
		File file = File.createTempFile("data", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		// setProperty returns the previous value. The property only has to hold while the
		// constructor runs, and finally restores it even when construction fails.
		String before = System.setProperty("stubserver.data", file.getPath());
		try {
			own = new StubServer(0);
		} finally {
			System.setProperty("stubserver.data", before == null ? "stubs/stubserver/data.json" : before);
		}
		own.start();
		current = own;
		// The app reaches the server through http.proxyPort, so changing it sends every later
		// request to this server.
		System.setProperty("http.proxyPort", String.valueOf(own.getPort()));
	}

	@org.junit.Before
	public void useSharedServer() {
		// Each test starts on the shared server until serveWith switches it.
		current = server;
	}

	@After
	public void stopOwnServer() {
		// Points the app back at the shared server before the test's own server stops.
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		if (own != null)
			own.stop();
	}
}
