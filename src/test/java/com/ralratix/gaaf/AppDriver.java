package com.ralratix.gaaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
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

	/** Runs the services the app has started since the last call, as Android would. */
	static void runStartedServices() throws Exception {
		Intent i;
		while ((i = shadowOf(app()).getNextStartedService()) != null)
			Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i)
					.create().startCommand(0, 1);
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

	/** Taps the side menu's entry with this label, as a person would. */
	static void tapMenuEntry(home h, String label) {
		ListView lv = (ListView) h.findViewById(R.id.list);
		for (int pos = 0; pos < lv.getCount(); pos++)
			if (label.equals(lv.getItemAtPosition(pos))) {
				lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
				return;
			}
		fail("no menu entry " + label);
	}

	/** Focuses the field and types the text one key at a time. */
	static void typeInto(EditText e, String text) {
		e.requestFocus();
		for (char c : text.toCharArray()) e.append(String.valueOf(c));
	}

	/** Waits until the parent has started cls for a result, and takes that start. */
	static IntentForResult startedForResult(Activity parent, Class<?> cls) throws Exception {
		waitFor(cls.getSimpleName(), () -> shadowOf(parent).peekNextStartedActivityForResult() != null
				&& new ComponentName(app(), cls).equals(shadowOf(parent).peekNextStartedActivityForResult().intent.getComponent()));
		return shadowOf(parent).getNextStartedActivityForResult();
	}

	/** Hands the finished child's result back to the parent that started it. */
	static void handBack(Activity parent, IntentForResult started, Activity child) {
		shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}
}
