/*
 * Tests redeeming a deal from its details screen: the confirm popup, the call the server records,
 * the countdown, the result code home gets back, and the login, location and refusal branches.
 * Each test opens a deal from home by its title and answers dialogs with the standard AlertDialog
 * button values: -1 positive, -2 negative, -3 neutral. The server's redemption list is the shared
 * record. Its entries carry un and did, and an entry added before the click makes the server
 * refuse the redemption.
 */
package com.ralratix.gaaf;

import static com.ralratix.gaaf.AppDriver.dialog;
import static com.ralratix.gaaf.AppDriver.message;
import static com.ralratix.gaaf.AppDriver.press;
import static com.ralratix.gaaf.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

/** Redeeming an offer. */
@RunWith(RobolectricTestRunner.class)
public class RedeemTest {
	@Before
	public void setUp() throws Exception {
		AppDriver.start();
	}

	@Test
	public void redeemInsideTheBoxCountsDownAndMovesTheDealToHistory() throws Exception {
		home h = AppDriver.startAs("user@example.com");
		dealdetails d = AppDriver.openDeal(h, "Free small fries");
		// dealAction raises the confirmation popup checked next, giving the two-minute rule.
		d.dealAction.performClick();
		assertEquals("Redeem this offer now? Show the next screen to the cashier within 2 minutes. It can be used only once.",
				message(dialog()));
		press(dialog(), -1);
		// The counter turns visible only after the server answers, so waiting on it also
		// guarantees the redemption list is filled before it is read.
		AppDriver.waitFor("the server's answer", () -> d.findViewById(R.id.ddCounterLL).getVisibility() == View.VISIBLE);
		Map<String, String> r = AppDriver.server.getRedemptions().get(0);
		assertEquals("user@example.com 1", r.get("un") + " " + r.get("did"));
		assertEquals("Redeeming Offer", text(d, R.id.mTitle));
		assertEquals(View.GONE, d.findViewById(R.id.ddButtonLL1).getVisibility());
		// Only the prefix is checked because time passes between the answer and this read: a
		// two-minute countdown that has just started reads one minute and fifty-some seconds.
		assertTrue(text(d, R.id.ddCounterTX), text(d, R.id.ddCounterTX).startsWith("1  :  5"));
		// Advancing the main looper clock by the full two minutes ends the countdown without real
		// waiting.
		ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
		assertEquals(View.GONE, d.findViewById(R.id.ddCounterLL).getVisibility());
		assertEquals("Redeemed", text(d, R.id.ddRdmd));

		AppDriver.back(d);
		// REDEEMED_DEAL makes home reload; the checks below find the fries deal gone from the
		// offers and listed under History.
		assertEquals(config.REDEEMED_DEAL, shadowOf(d).getResultCode());
		// The details screen's result is handed to home explicitly, since the test drives both
		// screens itself.
		AppDriver.giveBack(h, d);
		AppDriver.waitFor("the reload", () -> !AppDriver.rows(h).contains("fries"));
		assertEquals("Local Offers\n(San Francisco)\n4\n", AppDriver.screenText(AppDriver.menuList(h).getChildAt(0)));
		AppDriver.menuTap(h, "History");
		assertTrue(AppDriver.rows(h), AppDriver.rows(h).startsWith("Free small fries with any burger\nRedeemed:\n"));
	}

	/** Logged out, a redeemable offer asks for a login: Log In opens it (and asks again if it fails), Not Now leaves. */
	@Test
	public void loggedOutGetsTheLoginPrompt() throws Exception {
		home h = AppDriver.startApp();
		dealdetails d = AppDriver.openDeal(h, "Free small fries");
		assertEquals("Please log in to redeem this offer.", message(dialog()));
		press(dialog(), -1);
		// The login screen is started for a result with request code 111, so the cancelled result
		// below comes back to the details screen.
		IntentForResult login = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(111, login.requestCode);
		// A cancelled login must raise the same prompt again rather than open the offer.
		shadowOf(d).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertEquals("Please log in to redeem this offer.", message(dialog()));
		// Not Now finishes the details screen with REDEEMED_NODEAL, so home has nothing to reload.
		press(dialog(), -2);
		assertTrue(d.isFinishing());
		assertEquals(config.REDEEMED_NODEAL, shadowOf(d).getResultCode());
	}

	/** Outside every box of a deal the popup closes the screen; a deal with no box redeems anywhere. */
	@Test
	public void theDeviceMustBeInsideADealsBox() throws Exception {
		home h = AppDriver.startAs("user@example.com");
		// Placing the device at 10, 10 puts it outside the fries deal's box; the soft drink deal
		// has no box, so it still redeems.
		AppDriver.placeDevice(10, 10);
		dealdetails fries = AppDriver.openDeal(h, "Free small fries");
		fries.dealAction.performClick();
		assertEquals("This offer can be redeemed only at a participating restaurant. You are not at one now.", message(dialog()));
		// The neutral button closes the popup and finishes the details screen in one step.
		press(dialog(), -3);
		assertTrue(fries.isFinishing());
		dealdetails drink = AppDriver.openDeal(h, "$1 soft drink");
		drink.dealAction.performClick();
		press(dialog(), -1);
		AppDriver.waitFor("the server's answer", () -> drink.findViewById(R.id.ddCounterLL).getVisibility() == View.VISIBLE);
		assertEquals("2", AppDriver.server.getRedemptions().get(0).get("did"));
		// Only the drink's redemption reached the server; the fries attempt sent nothing.
		assertEquals(1, AppDriver.server.getRedemptions().size());
	}

	/** The server refuses the redemption (already redeemed elsewhere): the offer shows as before and leaving reports none. */
	@Test
	public void aRefusedRedemptionLeavesTheOfferAsItWas() throws Exception {
		home h = AppDriver.startAs("user@example.com");
		dealdetails d = AppDriver.openDeal(h, "Free small fries");
		// A prior redemption of did 1 by the same user, timestamped now in epoch seconds, is what
		// makes the server refuse this one.
		Map<String, String> r = new LinkedHashMap<String, String>();
		r.put("un", "user@example.com");
		r.put("did", "1");
		r.put("dt", "" + System.currentTimeMillis() / 1000);
		AppDriver.server.getRedemptions().add(r);
		d.dealAction.performClick();
		press(dialog(), -1);
		// Waits for the xmlrdm.jsp request, then sleeps and idles so the reply has time to arrive
		// and be handled on the main thread before the views are checked.
		AppDriver.waitFor("the server's answer", () -> AppDriver.server.getRequests().stream().anyMatch(q -> q.get("page").equals("xmlrdm.jsp")));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, d.findViewById(R.id.dealDesc).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.ddButtonLL1).getVisibility());
		AppDriver.back(d);
		// Leaving after a refusal reports REDEEMED_NODEAL, because no deal was used.
		assertEquals(config.REDEEMED_NODEAL, shadowOf(d).getResultCode());
	}
}
