/*
 * Tests the popups home raises at start from the server's user record, and the question asked when
 * Back is pressed on home. Each account passed to startAs carries a different popup. Buttons are
 * pressed by their AlertDialog values: -1 positive, -2 negative, -3 neutral. Each test then checks
 * whether home finishes, what screen it starts and which params it saves.
 */
package com.ralratix.gaaf;

import static com.ralratix.gaaf.AppDriver.back;
import static com.ralratix.gaaf.AppDriver.dialog;
import static com.ralratix.gaaf.AppDriver.message;
import static com.ralratix.gaaf.AppDriver.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Popups from the server's user record (pup 1, 2, 3) and the exit question. */
@RunWith(RobolectricTestRunner.class)
public class StartupPopupsTest {
	@Before
	public void setUp() throws Exception {
		AppDriver.start();
	}

	@Test
	public void upgradePopupNoThanksClosesTheAppUpgradeOpensTheLink() throws Exception {
		home h = AppDriver.startAs("old@example.com");
		assertEquals("A new version of the app is available.", message(dialog()));
		press(dialog(), -1);
		// The positive button is No Thanks here: home finishes and nothing is started.
		assertTrue(h.isFinishing());
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());

		// A fresh start is needed because the first home has already finished.
		AppDriver.start();
		home again = AppDriver.startAs("old@example.com");
		press(dialog(), -2);
		Intent market = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// Upgrade opens a market URI for the app's own package and closes home as well.
		assertEquals("market://details?id=com.ralratix.gaaf", market.getDataString());
		assertTrue(again.isFinishing());
	}

	@Test
	public void noticePopupJustInforms() throws Exception {
		home h = AppDriver.startAs("notice@example.com");
		AlertDialog d = dialog();
		assertEquals("Offers change every Monday.", message(d));
		press(d, -3);
		assertFalse(d.isShowing());
		assertFalse(h.isFinishing());
	}

	/** Review opens the terms and the question comes back on return; Accept stores the consent. */
	@Test
	public void termsReviewComesBackUntilAccepted() throws Exception {
		home h = AppDriver.startAs("review@example.com");
		AlertDialog d = dialog();
		assertEquals("Please review our updated terms of use.", message(d));
		press(d, -2);
		IntentForResult terms = shadowOf(h).getNextStartedActivityForResult();
		// The terms page is started for a result, so its return can raise the question again.
		assertEquals(2, terms.requestCode);
		webpage w = AppDriver.next(webpage.class);
		assertEquals(config.TERMSANDCOND, w.getIntent().getStringExtra("link"));
		w.finish();
		shadowOf(h).receiveResult(terms.intent, shadowOf(w).getResultCode(), null);
		// A new dialog object is shown, not the first one still showing.
		assertNotSame(d, dialog());
		assertEquals("Please review our updated terms of use.", message(dialog()));
		press(dialog(), -1);
		assertEquals("Y", mwgutils.getAppParam(h, "Termandcondition"));
	}

	@Test
	public void backOnTheOffersAsksBeforeLeaving() throws Exception {
		home h = AppDriver.startApp();
		back(h);
		assertEquals("Do you want to exit the app?", message(dialog()));
		press(dialog(), -2);
		assertFalse(h.isFinishing());
		back(h);
		press(dialog(), -1);
		assertTrue(h.isFinishing());
		// Confirming the exit also stores the exit param as Y.
		assertEquals("Y", mwgutils.getAppParam(h, "exit"));
	}
}
