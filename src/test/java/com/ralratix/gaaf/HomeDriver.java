package com.ralratix.gaaf;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Drives home and the offer screens as a person would: touches, taps, dialogs, results. */
class HomeDriver {
	/** Logged in as LoginActivity leaves it on success ("User", "Login"=Yes), then splash -> home. */
	static home startAs(String user) throws Exception {
		mwgutils.setAppParam(AppDriver.app(), "User", user);
		mwgutils.setAppParam(AppDriver.app(), "Login", "Yes");
		return AppDriver.startApp();
	}

	static ListView offers(home h) {
		return (ListView) ((ViewGroup) h.findViewById(R.id.viewpager)).getChildAt(0);
	}

	/** The offer rows' texts, without the pull header. */
	static String rows(home h) {
		ListView l = offers(h);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < l.getChildCount(); i++)
			if (l.getPositionForView(l.getChildAt(i)) >= l.getHeaderViewsCount()) sb.append(AppDriver.screenText(l.getChildAt(i)));
		return sb.toString();
	}

	static ListView menu(home h) {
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
		touch(vp, MotionEvent.ACTION_DOWN, 100, 10);
		for (int y = 30; y <= 400; y += 40) touch(vp, MotionEvent.ACTION_MOVE, 100, y);
		touch(vp, MotionEvent.ACTION_UP, 100, 400);
	}

	static void dragLeft(home h) {
		View vp = h.findViewById(R.id.viewpager);
		touch(vp, MotionEvent.ACTION_DOWN, 200, 100);
		for (int x = 190; x >= 60; x -= 10) touch(vp, MotionEvent.ACTION_MOVE, x, 100);
		touch(vp, MotionEvent.ACTION_UP, 60, 100);
	}

	/** Lets a second pass and draws the window, as Android's frames run scroll animations. */
	static void frame(Activity a) {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View d = a.getWindow().getDecorView();
		d.draw(new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888)));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	static View row(ListView l, String text) {
		for (int i = 0; i < l.getChildCount(); i++)
			if (AppDriver.screenText(l.getChildAt(i)).contains(text)) return l.getChildAt(i);
		throw new AssertionError("no row " + text + " in\n" + AppDriver.screenText(l));
	}

	static void tap(ListView l, String text) {
		View r = row(l, text);
		l.performItemClick(r, l.getPositionForView(r), 0);
		ShadowLooper.idleMainLooper();
	}

	static void menuTap(home h, String label) {
		ListView m = menu(h);
		for (int p = 0; p < m.getAdapter().getCount(); p++)
			if (label.equals(m.getAdapter().getItem(p))) {
				m.performItemClick(null, p, 0);
				ShadowLooper.idleMainLooper();
				return;
			}
		throw new AssertionError("no menu entry " + label);
	}

	static dealdetails openDeal(home h, String text) throws Exception {
		tap(offers(h), text);
		IntentForResult r = shadowOf(h).getNextStartedActivityForResult();
		dealdetails d = Robolectric.buildActivity(dealdetails.class, r.intent).setup().get();
		AppDriver.waitFor("the offer's details", () -> d.deal.getMname().length() > 0);
		return d;
	}

	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	/** The HTTP status of a page the app opened. */
	static int status(String url) throws Exception {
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
		d.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}
}
