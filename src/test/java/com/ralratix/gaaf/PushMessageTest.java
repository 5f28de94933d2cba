/*
 * Tests push messaging. The registration id the app obtains must reach the server's device record.
 * Each delivered message must become a notification, and tapping it opens that message's own deal,
 * or home when the message has no deal id. The two push helpers build the broadcast, drain the
 * main looper and the started services, then block until a notification titled with the message's
 * header exists. Later calls to notification can therefore rely on it being there. shownAlerts
 * collects the text of every AlertDialog shown so far, and setUp calls AppDriver.start before each
 * test.
 */
package com.ralratix.gaaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
	@Before
	public void setUp() throws Exception {
		AppDriver.start();
	}

	/** The push service delivers a message to the app's manifest receiver. */
	static void push(String did, String hdr, String body) throws Exception {
		// The default audio value "Y" is what gives a notification its sound in
		// eachNotificationOpensItsOwnMessage; the four-argument form with null omits the extra.
		push(did, hdr, body, "Y");
	}

	static void push(String did, String hdr, String body, String audio) throws Exception {
		// The action and the package-name category are what a manifest push receiver filters on,
		// so the broadcast reaches this app's receiver.
		Intent m = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(AppDriver.app().getPackageName());
		// A null did or audio leaves the key out of the intent altogether, so the app sees it as
		// absent rather than empty.
		if (did != null) m.putExtra("did", did);
		if (audio != null) m.putExtra("audio", audio);
		AppDriver.app().sendBroadcast(m.putExtra("exphdr", hdr).putExtra("expbdy", body));
		// Idling the main looper delivers the broadcast; running the started services afterwards
		// lets any work the broadcast set off finish before the wait.
		shadowOf(Looper.getMainLooper()).idle();
		AppDriver.runStartedServices();
		// Blocks until a notification with this header as its title is posted, so callers can
		// dereference notification(hdr) at once.
		AppDriver.waitFor("notification " + hdr, () -> notification(hdr) != null);
	}

	/**
	 * Returns the first posted notification whose title extra equals title, or null when none
	 * does; each test keeps its titles distinct.
	 */
	static Notification notification(String title) {
		NotificationManager nm = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications())
			if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
		return null;
	}

	static List<String> shownAlerts() {
		List<String> l = new ArrayList<String>();
		// Dialogs that are not AlertDialogs are skipped, since only these carry a message to read.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog) l.add(shadowOf((AlertDialog) d).getMessage().toString());
		return l;
	}

	@Test
	public void registrationIdReachesTheServerAndAMessageOpensItsDeal() throws Exception {
		home h = AppDriver.startApp();
		AppDriver.runStartedServices();
		// The device record is keyed gaaf_phone1, and its devid is compared with the regid the app
		// stored locally.
		AppDriver.waitFor("devid", () -> AppDriver.server.getDevices().get("gaaf_phone1").get("devid") != null);
		assertNotNull(mwgutils.getAppParam(h, "regid"));
		assertEquals(mwgutils.getAppParam(h, "regid"), AppDriver.server.getDevices().get("gaaf_phone1").get("devid"));

		push("3", "Breakfast news", "Combo for $3 today");
		assertEquals("Combo for $3 today", notification("Breakfast news").extras.getString(Notification.EXTRA_TEXT));
		notification("Breakfast news").contentIntent.send();
		dealdetails d = AppDriver.next(dealdetails.class);
		AppDriver.waitFor("deal 3", () -> AppDriver.screen(d).contains("Breakfast Combo"));
		// The alert joins header and body with " -\n", so the same message also appears as a
		// popup.
		assertTrue(shownAlerts().contains("Breakfast news -\nCombo for $3 today"));
	}

	@Test
	public void eachNotificationOpensItsOwnMessage() throws Exception {
		AppDriver.startApp();
		push("1", "Fries", "Free fries");
		push("3", "Combo", "Combo for $3");
		push(null, "News", "New offers near you", null);
		// Only a message with the audio flag plays a sound.
		assertTrue((notification("Combo").defaults & Notification.DEFAULT_SOUND) != 0);
		assertEquals(0, notification("News").defaults & Notification.DEFAULT_SOUND);

		// Each notification must keep its own extras: Combo opens did 3 with its body, Fries opens
		// did 1, and News, which has no did, opens home.
		notification("Combo").contentIntent.send();
		Intent i = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(3, i.getIntExtra("did", 0));
		assertEquals("Combo for $3", i.getStringExtra("expbdy"));
		notification("Fries").contentIntent.send();
		assertEquals(1, shadowOf(AppDriver.app()).getNextStartedActivity().getIntExtra("did", 0));
		notification("News").contentIntent.send();
		AppDriver.next(home.class);
	}
}
