package com.ralratix.gaaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;

import gaafserver.GaafServer;

/**
 * Shared by the tests and StartApp: runs the stand-in server, points the app at it, places the
 * device, and plays Android's part in starting screens and services.
 */
public class AppDriver {
	static GaafServer server;

	/** A fresh server, and the app's statics as a new process has them. */
	static GaafServer start() throws Exception {
		if (server != null) server.stop();
		server = GaafServer.start(0, new File("stubs/server/data"));
		config.API_URL = server.baseUrl();
		config.IMAGE_URL = server.baseUrl();
		MainActivity.activities = 0;
		MainActivity.isServiceRunning = false;
		MyLocationService.lastLocationId = -1;
		MyLocationService.numZones = 0;
		home.ClickListenerForScrolling.menuOut = false;
		config.IsNetworkPopup = false;
		config.LOCATION_ENABLED = true;
		config.NETWORK_LOCATION_ENABLED = true;
		config.LOCATION_POPUP_ON = false;
		ImageHandler.instance = null;
		shadowOf((android.telephony.TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("phone1");
		placeDevice(config.DEFAULT_LAT, config.DEFAULT_LONG);
		return server;
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void placeDevice(double lat, double lon) {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			Location l = new Location(provider);
			l.setLatitude(lat);
			l.setLongitude(lon);
			l.setAccuracy(10);
			l.setTime(System.currentTimeMillis());
			shadowOf(lm).simulateLocation(l);
		}
	}

	/** Runs the main thread until the condition holds, as the app's worker threads finish. */
	static void waitFor(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** Opens the screen that the app started last, as Android would. */
	static <T extends Activity> T next(Class<T> cls) {
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertNotNull("no screen started, expected " + cls.getSimpleName(), i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Opens the screen the app started for a result last, once it has started it. */
	static <T extends Activity> T nextForResult(Activity parent, Class<T> cls) throws Exception {
		waitFor(cls.getSimpleName(), () -> {
			org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(parent).peekNextStartedActivityForResult();
			return r != null && r.intent.getComponent().getClassName().equals(cls.getName());
		});
		return Robolectric.buildActivity(cls, shadowOf(parent).getNextStartedActivityForResult().intent).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it, as Android would. */
	static void giveBack(Activity parent, Activity child) {
		assertTrue(child.getClass().getSimpleName() + " finished", child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Runs the services the app has started since the last call, as Android would. */
	static void runStartedServices() throws Exception {
		Intent i;
		while ((i = shadowOf(app()).getNextStartedService()) != null) {
			assertNotNull("not in the manifest: " + i, app().getPackageManager().resolveService(i, 0));
			Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i)
					.create().startCommand(0, 1);
		}
	}

	/** The user leaves the app from this screen (Home key) and comes back to it: Android stops it, then restarts it. */
	static void leaveAndReturn(Activity a) {
		ActivityController<?> c = controller(a);
		c.pause().stop();
		c.restart().resume();
	}

	/** The controller that plays Android's part for a screen opened with next() or buildActivity. */
	static ActivityController<?> controller(Activity a) {
		return ReflectionHelpers.getField(shadowOf(a), "controller");
	}

	/** Opens home's side menu with its slide button and taps the entry with this text. */
	static void menu(home h, String entry) {
		h.findViewById(R.id.BtnSlide).performClick();
		ListView lv = (ListView) h.findViewById(R.id.list);
		for (int p = 0; p < lv.getAdapter().getCount(); p++)
			if (screenText(lv.getAdapter().getView(p, null, lv)).startsWith(entry + "\n")) {
				lv.performItemClick(null, p, p);
				return;
			}
		fail("no menu entry " + entry);
	}

	/** From the launcher activity to home with its offers loaded. */
	static home startApp() throws Exception {
		Robolectric.buildActivity(splash.class).setup();
		ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
		home h = next(home.class);
		waitFor("offers", () -> "Y".equals(mwgutils.getAppParam(h, "cache")));
		return h;
	}

	/** The texts a person sees on the screen, one a line. */
	static String screenText(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Focuses the field and types the text one key at a time. */
	static void typeInto(EditText e, String text) {
		e.requestFocus();
		for (char c : text.toCharArray()) e.append(String.valueOf(c));
	}
}
