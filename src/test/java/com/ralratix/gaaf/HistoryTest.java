/*
 * Checks the logged-in History page of home. Records put into AppDriver.server's redemptions
 * before startAs come back as rows with formatted dates, newest first, and only a recent one gets
 * an animated background. The tests also cover the empty-history texts and how two Back presses
 * from History pass through the side menu, read from the scroll position of h.scrollView.
 */
package com.ralratix.gaaf;

import static com.ralratix.gaaf.AppDriver.back;
import static com.ralratix.gaaf.AppDriver.frame;
import static com.ralratix.gaaf.AppDriver.menuTap;
import static com.ralratix.gaaf.AppDriver.offers;
import static com.ralratix.gaaf.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The History page of home's menu (logged in). */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	@Before
	public void setUp() throws Exception {
		AppDriver.start();
	}

	/** Test data: the server's record of user@ redeeming deal did secondsAgo; returns its unix time. */
	static long redeemed(String did, long secondsAgo) {
		// dt is in unix seconds, and the record stores it as a decimal string.
		long dt = System.currentTimeMillis() / 1000 - secondsAgo;
		Map<String, String> r = new LinkedHashMap<String, String>();
		r.put("un", "user@example.com");
		r.put("did", did);
		r.put("dt", "" + dt);
		AppDriver.server.getRedemptions().add(r);
		return dt;
	}

	static String date(long dt) {
		// The leading space matches the row text, and dt * 1000 turns seconds into the
		// milliseconds that format expects. Locale.US fixes day and month names such as "Mon." and
		// "Jan".
		return " " + new SimpleDateFormat("EEE. MMM d, yyyy h:mm a", Locale.US).format(dt * 1000);
	}

	@Test
	public void historyListsRedeemedDealsWithDatesAndOnlyTheRecentOneBlinks() throws Exception {
		// The old record lies 60 seconds beyond REDEEEMED_TIME * 60 seconds and the new one 60
		// seconds back. The rows list the new one first, and only it blinks.
		long old = redeemed("3", config.REDEEEMED_TIME * 60 + 60);
		long now = redeemed("2", 60);
		home h = AppDriver.startAs("user@example.com");
		menuTap(h, "History");
		assertEquals("History", text(h, R.id.mydeals));
		assertEquals("$1 soft drink, any size\nRedeemed:\n" + date(now) + "\nBreakfast Combo® for $3\nRedeemed:\n" + date(old)
				+ "\n", AppDriver.rows(h));
		View fresh = offers(h).getChildAt(0), older = offers(h).getChildAt(1);
		assertTrue(fresh.getBackground() instanceof AnimationDrawable);
		assertFalse(older.getBackground() instanceof AnimationDrawable);
	}

	@Test
	public void noRedemptionsShowTheEmptyHistoryTexts() throws Exception {
		home h = AppDriver.startAs("user@example.com");
		menuTap(h, "History");
		View empty = h.findViewById(R.id.noDealsLL);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("You have not redeemed any offers yet.\nOffers you redeem will be listed here.\n", AppDriver.screenText(empty));
		// Picking the location entry leaves History, hides the empty block and restores the My
		// Offers header.
		menuTap(h, "San Francisco");
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals("My Offers", text(h, R.id.mydeals));
	}

	/** Back on History brings the menu out; Back again returns to the offers with the menu closed. */
	@Test
	public void backFromHistoryGoesThroughTheMenuToTheOffers() throws Exception {
		home h = AppDriver.startAs("user@example.com");
		h.btnSlide.performClick();
		menuTap(h, "History");
		frame(h);
		// With the menu closed, the scroll sits at the menu's width.
		assertEquals(h.menu.getWidth(), h.scrollView.getScrollX());
		back(h);
		frame(h);
		// After the first Back the menu is out and scrollX drops to SCREEN_WIDTH / 11, for example
		// 100 on a 1100 px screen.
		assertEquals(config.SCREEN_WIDTH / 11, h.scrollView.getScrollX());
		back(h);
		frame(h);
		assertEquals(h.menu.getWidth(), h.scrollView.getScrollX());
		assertEquals("My Offers", text(h, R.id.mydeals));
	}
}
