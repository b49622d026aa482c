package com.nortedor.app110;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import net.tsz.afinal.FinalHttp;
import stubserver.StubServer;

/**
 * Runs the app in Robolectric against the backend stand-in, which the app reaches through the
 * standard proxy settings (its URLs name a fixed address that is never called).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTestBase {
	protected static StubServer server;

	@BeforeClass
	public static void startServer() {
		// One server per JVM, shared by all test classes; port 0 takes a free port.
		if (server == null) {
			server = new StubServer(0);
			server.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		System.setProperty("location.province", "甘肃省");
		System.setProperty("location.city", "白银市");
	}

	private static HttpServer fixed;

	/**
	 * Sends the app's requests from now on to a server that answers each one with this status
	 * and body (e.g. 200 and "", 200 and an error page, or 500), until the test ends.
	 */
	protected static void answerAllWith(int status, String body) throws Exception {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		fixed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		fixed.createContext("/", ex -> {
			ex.getRequestBody().readAllBytes();
			// -1 tells HttpServer to send no body. The request body is read before answering.
			ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		fixed.start();
		// Only the port changes; the host stays loopback.
		System.setProperty("http.proxyPort", String.valueOf(fixed.getAddress().getPort()));
	}

	/** Lets the requests still on their way answer in this test, not in the next one. */
	@After
	public void answerFromStandIn() {
		// Drains before switching back, so late answers still come from this test's server.
		answered();
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		if (fixed != null)
			fixed.stop(0);
		fixed = null;
	}

	private static boolean requestsOnTheirWay() {
		// Any thread with a FinalHttp frame (nested classes too, by the name prefix) counts as a
		// request on its way.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().startsWith(FinalHttp.class.getName()))
					return true;
		return false;
	}

	/** Waits until the requests on their way, and those their answers send, have answered. */
	protected static void answered() {
		long end = System.currentTimeMillis() + 15000;
		// Answers run on the main looper and may start new requests, so waiting and idling repeat
		// until none is left or 15 s pass.
		do {
			while (requestsOnTheirWay() && System.currentTimeMillis() < end)
				sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		} while (requestsOnTheirWay() && System.currentTimeMillis() < end);
	}

	/** Idles the main looper until the condition holds, as network answers arrive on it. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		RuntimeException notYet = null;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.getAsBoolean()) {
					return;
				}
			} catch (RuntimeException e) { // the screen is not built that far yet
				// The last failure is kept and given as the cause if the wait times out.
				notYet = e;
			}
			sleep(10);
		}
		throw new AssertionError("timed out waiting for " + what, notYet);
	}

	/** Lets the app run for a while, answering what it asked for. */
	protected static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Counts real time, not looper time, so that background requests can finish.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The next activity the app started, if any. */
	protected static Intent nextStarted() {
		// Removes the intent it returns, so each start is seen once.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the app to start the given activity and builds it as the system would. */
	protected static <T extends Activity> T follow(Class<T> type) {
		Intent[] next = new Intent[1];
		// An array holder, because the lambda cannot assign a local.
		waitFor(type.getSimpleName() + " to start", () -> (next[0] = nextStarted()) != null);
		// Fails if another activity was started first.
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, next[0]).setup().get();
	}

	/** Starts the app from its launcher activity and follows it to the home screen. */
	protected static MainActivity startApp() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		MainActivity main = follow(MainActivity.class);
		assertNotNull(main.vp.getAdapter());
		return main;
	}

	protected static void screenshot(Activity activity, File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// At least 1 px, as a zero-sized bitmap cannot be created.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
