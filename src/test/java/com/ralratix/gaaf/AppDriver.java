/*
 * Test helpers that drive the app under Robolectric. start() must run first in each test: it
 * launches a fresh GaafServer, points config's URLs at it and resets the static flags a new
 * process would have. The other helpers open screens from the intents the app recorded, run its
 * services, pump the main looper while worker threads finish, fake touches, keys and dialog
 * clicks, and read back the visible text.
 */
package com.ralratix.gaaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import gaafserver.GaafServer;

/**
 * Shared by the tests and StartApp: runs the stand-in server, points the app at it, places the
 * device, and plays Android's part in starting screens and services.
 */
public class AppDriver {
	static GaafServer server;

	/** A fresh server, and the app's statics as a new process has them. */
	static GaafServer start() throws Exception {
		// server is static and outlives a test, so the previous one is stopped first to keep one
		// server per test.
		if (server != null) server.stop();
		server = GaafServer.start(0, new File("stubs/server/data"));
		config.API_URL = server.baseUrl();
		config.IMAGE_URL = server.baseUrl();
		// These statics keep their values between tests in the same JVM, so each is set back here.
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
		// A fixed device id gives every test the same id the app reports.
		shadowOf((android.telephony.TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("phone1");
		placeDevice(config.DEFAULT_LAT, config.DEFAULT_LONG);
		return server;
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void placeDevice(double lat, double lon) {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// Both providers are enabled and given the same fix, so listeners on either one see the
		// position.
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

	/** Takes the device's network away (true) or gives it back. */
	static void offline(boolean off) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null active network info makes the app see no connection; otherwise a connected Wi-Fi
		// network is reported.
		shadowOf(cm).setActiveNetworkInfo(off ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main thread until the condition holds, as the app's worker threads finish. */
	static void waitFor(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Each loop runs the main thread's queued messages, such as a worker's handler
			// message, before checking; the 20 s limit turns a hang into a failure.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/**
	 * Does the step and waits for the app's worker threads it starts; returns what one of them threw
	 * (on a device the app ends there), or null.
	 */
	static Throwable workers(Runnable step) throws Exception {
		Throwable[] thrown = {null};
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		// An exception on another thread never reaches the test, so the default handler records
		// it; the old handler is put back in finally.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown[0] = e);
		try {
			java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
			step.run();
			// Only threads that did not exist before the step and share the test thread's group
			// are joined, each for at most 20 s.
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (!before.contains(t) && t.getThreadGroup() == Thread.currentThread().getThreadGroup()) t.join(20000);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(was);
		}
		return thrown[0];
	}

	/** Opens the screen that the app started last, as Android would. */
	static <T extends Activity> T next(Class<T> cls) {
		Intent i = shadowOf(app()).getNextStartedActivity();
		// getNextStartedActivity consumes the intent, so each started screen can be opened once.
		assertNotNull("no screen started, expected " + cls.getSimpleName(), i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// setup runs the create, start and resume steps, so the returned screen is visible.
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Opens the screen the app started for a result last, once it has started it. */
	static <T extends Activity> T nextForResult(Activity parent, Class<T> cls) throws Exception {
		// The start may come later from a worker's handler, so this waits instead of expecting the
		// intent at once; peek leaves it for the get below.
		waitFor(cls.getSimpleName(), () -> {
			IntentForResult r = shadowOf(parent).peekNextStartedActivityForResult();
			return r != null && r.intent.getComponent().getClassName().equals(cls.getName());
		});
		return Robolectric.buildActivity(cls, shadowOf(parent).getNextStartedActivityForResult().intent).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it, as Android would. */
	static void giveBack(Activity parent, Activity child) {
		assertTrue(child.getClass().getSimpleName() + " finished", child.isFinishing());
		// The child's own intent serves as the request, so the parent gets the result for the
		// request it started with.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Runs the services the app has started since the last call, as Android would. */
	static void runStartedServices() throws Exception {
		Intent i;
		while ((i = shadowOf(app()).getNextStartedService()) != null) {
			// Each service intent must resolve through the package manager, so a service missing
			// from the manifest fails here instead of running.
			assertNotNull("not in the manifest: " + i, app().getPackageManager().resolveService(i, 0));
			// Only create and one startCommand run; the service is never destroyed here.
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
		// Reads the shadow's private controller field, which is set when the activity was built
		// through Robolectric.
		return ReflectionHelpers.getField(shadowOf(a), "controller");
	}

	/** Opens home's side menu with its slide button and taps the entry with this text. */
	static void menu(home h, String entry) {
		h.findViewById(R.id.BtnSlide).performClick();
		menuTap(h, entry);
	}

	/** From the launcher activity to home with its offers loaded. */
	static home startApp() throws Exception {
		Robolectric.buildActivity(splash.class).setup();
		// Runs main-looper tasks posted up to 3500 ms ahead, so delayed work that splash posted
		// within that time runs before home is looked for.
		ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
		home h = next(home.class);
		// The app param cache reads "Y" once the offers are stored, which marks the end of loading
		// here.
		waitFor("offers", () -> "Y".equals(mwgutils.getAppParam(h, "cache")));
		return h;
	}

	/** The texts a person sees on the screen, one a line. */
	static String screenText(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	/** The texts of a whole screen. */
	static String screen(Activity a) {
		return screenText(a.getWindow().getDecorView());
	}

	/** The drawable resource that a view's background was made from. */
	static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static void collect(View v, StringBuilder sb) {
		// Gone or invisible views are skipped with all their children; empty texts add no line.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Focuses the field and types the text one key at a time. */
	static void typeInto(EditText e, String text) {
		e.requestFocus();
		// Appending one character at a time feeds each keystroke to the field's text watchers
		// separately.
		for (char c : text.toCharArray()) e.append(String.valueOf(c));
	}

	/** Logged in as LoginActivity leaves it on success ("User", "Login"=Yes), then splash -> home. */
	static home startAs(String user) throws Exception {
		mwgutils.setAppParam(app(), "User", user);
		mwgutils.setAppParam(app(), "Login", "Yes");
		return startApp();
	}

	static ListView offers(home h) {
		return (ListView) ((ViewGroup) h.findViewById(R.id.viewpager)).getChildAt(0);
	}

	/** The offer rows' texts, without the pull header. */
	static String rows(home h) {
		ListView l = offers(h);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < l.getChildCount(); i++)
			if (l.getPositionForView(l.getChildAt(i)) >= l.getHeaderViewsCount()) sb.append(screenText(l.getChildAt(i)));
		return sb.toString();
	}

	static ListView menuList(home h) {
		return (ListView) h.findViewById(R.id.list);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static void pull(home h) {
		View vp = h.findViewById(R.id.viewpager);
		// Moves run from y 30 to 390 in 40 px steps; the last is 380 px below the press, which
		// PullToRefreshListView halves to a pull of 190 px.
		touch(vp, MotionEvent.ACTION_DOWN, 100, 10);
		for (int y = 30; y <= 400; y += 40) touch(vp, MotionEvent.ACTION_MOVE, 100, y);
		touch(vp, MotionEvent.ACTION_UP, 100, 400);
	}

	static void dragLeft(home h) {
		View vp = h.findViewById(R.id.viewpager);
		touch(vp, MotionEvent.ACTION_DOWN, 200, 100);
		// A horizontal drag of 140 px in 10 px steps, with no vertical movement.
		for (int x = 190; x >= 60; x -= 10) touch(vp, MotionEvent.ACTION_MOVE, x, 100);
		touch(vp, MotionEvent.ACTION_UP, 60, 100);
	}

	/** Lets a second pass and draws the window, as Android's frames run scroll animations. */
	static void frame(Activity a) {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View d = a.getWindow().getDecorView();
		// Drawing into a bitmap of the window's size runs the draw pass, during which scroll
		// animations advance; the second idle then runs what that pass posted.
		d.draw(new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888)));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	static View row(ListView l, String text) {
		for (int i = 0; i < l.getChildCount(); i++)
			if (screenText(l.getChildAt(i)).contains(text)) return l.getChildAt(i);
		throw new AssertionError("no row " + text + " in\n" + screenText(l));
	}

	static void tap(ListView l, String text) {
		View r = row(l, text);
		// Passes the list position with headers counted, as a real tap would report it.
		l.performItemClick(r, l.getPositionForView(r), 0);
		ShadowLooper.idleMainLooper();
	}

	static void menuTap(home h, String label) {
		ListView m = menuList(h);
		for (int p = 0; p < m.getAdapter().getCount(); p++)
			if (label.equals(m.getAdapter().getItem(p))) {
				// No row view is passed; the position alone picks the entry, even if its row is
				// off screen.
				m.performItemClick(null, p, 0);
				ShadowLooper.idleMainLooper();
				return;
			}
		throw new AssertionError("no menu entry " + label);
	}

	static dealdetails openDeal(home h, String text) throws Exception {
		tap(offers(h), text);
		dealdetails d = nextForResult(h, dealdetails.class);
		// The screen fills deal from a worker, so an empty getMname() means the details have not
		// arrived yet.
		waitFor("the offer's details", () -> d.deal.getMname().length() > 0);
		return d;
	}

	static void back(Activity a) {
		// Down then up, as a device delivers the key, so handlers on either action run.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	/** The HTTP status of a page the app opened. */
	static int status(String url) throws Exception {
		// Opens a fresh connection and returns only the status code; HttpURLConnection follows
		// redirects by default.
		return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
	}

	static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", d);
		return d;
	}

	static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	static void press(AlertDialog d, int which) {
		// Clicks the real button, then idles the main looper so that what the click posted has
		// run.
		d.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}
}
