/*
 * Runs the app from splash and prints the text of each screen it reaches; it is meant to be run by
 * hand and checks nothing. After splash, the main looper is advanced 3500 ms so that splash's
 * delayed start fires. Each queued start is then built as an activity; a home screen is first
 * waited on until its cache param is Y, and then the screen is printed by show, which runs started
 * services before reading the text. The loop ends when no further screen has been started.
 */
package com.ralratix.gaaf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command (not part of the test run): starts the app from its launcher
 * activity against the stand-in server, follows each screen it opens and prints its text.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		System.out.println("Stand-in server at " + AppDriver.start().baseUrl());
		show(Robolectric.buildActivity(splash.class).setup().get());
		ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
		Intent i;
		while ((i = shadowOf(AppDriver.app()).getNextStartedActivity()) != null) {
			Class<? extends Activity> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
			final Activity screen = Robolectric.buildActivity(cls, i).setup().get();
			AppDriver.waitFor("the screen's data", () -> !(screen instanceof home) || "Y".equals(mwgutils.getAppParam(screen, "cache")));
			show(screen);
		}
	}

	void show(Activity screen) throws Exception {
		AppDriver.runStartedServices();
		System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
		System.out.print(AppDriver.screenText(screen.getWindow().getDecorView()));
	}
}
