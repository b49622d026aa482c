package com.nortedor.app110;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host (README): launches the launcher activity, follows each activity the
 * app starts, prints its name and writes a screenshot under target/screens. Not a test; run it
 * with -Dtest=AppHost.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost extends AppTestBase {
	@Test
	public void run() throws Exception {
		Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
		int shown = 0;
		// Ends when a screen starts no further activity within its settle time.
		while (current != null) {
			System.out.println("activity: " + current.getClass().getName());
			settle(3000);
			screenshot(current, new File("target/screens/" + (++shown) + "-" + current.getClass().getSimpleName() + ".png"));
			Intent next = nextStarted();
			// Built from the started intent so its extras arrive; earlier activities are left as
			// they are.
			current = next == null ? null
					: (Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
	}
}
