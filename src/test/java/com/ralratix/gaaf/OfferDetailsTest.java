/*
 * Checks the deal details screen and its edge paths. These are a native deal with and without an
 * end date and fine print, an RSVP sent with the server stopped, a pushed notification for a deal
 * id the server does not know, and text sizing on an hdpi screen. Each test starts with
 * AppDriver.start. Screens open either through AppDriver.openDeal from home or by building
 * dealdetails directly with a "did" extra.
 */
package com.ralratix.gaaf;

import static com.ralratix.gaaf.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Offer details (the web deal is in OffersListTest, opened from its web row). */
@RunWith(RobolectricTestRunner.class)
public class OfferDetailsTest {
	@Before
	public void setUp() throws Exception {
		AppDriver.start();
	}

	@Test
	public void nativeDealShowsNameTermsExpiryAndFinePrint() throws Exception {
		home h = AppDriver.startApp();
		dealdetails d = AppDriver.openDeal(h, "Free small fries");
		assertEquals("Free small fries with any burger", text(d, R.id.ddNameTX));
		assertEquals("One per customer per visit. Not valid with other offers.", text(d, R.id.dealDesc));
		// Deal 1 ends on 2031-12-31 in the server's zone; the app shows that instant in the device's zone.
		long end = ZonedDateTime.of(2031, 12, 31, 23, 59, 59, 0, ZoneId.of("America/Los_Angeles")).toInstant().toEpochMilli();
		// Formatted with the JVM's default zone and locale, the same ones the app formats with.
		assertEquals(new SimpleDateFormat("EEE. MMM d, yyyy").format(new Date(end)), text(d, R.id.ddDate));
		assertEquals(View.VISIBLE, d.findViewById(R.id.ddWhenLL).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.promoIMGDD).getVisibility());

		// The fine-print link opens a webpage screen titled "Fine Print" that loads the server's
		// fine page.
		d.findViewById(R.id.ddFinePrintTX).performClick();
		webpage w = AppDriver.next(webpage.class);
		assertEquals("Fine Print", text(w, R.id.xdTitle));
		AppDriver.waitFor("the fine print", () -> shadowOf(w.webView).getLastLoadedUrl() != null);
		assertEquals(AppDriver.server.baseUrl() + "web/fine.html", shadowOf(w.webView).getLastLoadedUrl());
		// A 200 status shows that the server really serves the loaded page.
		assertEquals(200, AppDriver.status(shadowOf(w.webView).getLastLoadedUrl()));

		// Deal 2 has no end date and no fine print.
		dealdetails drink = AppDriver.openDeal(h, "$1 soft drink");
		assertEquals(View.GONE, drink.findViewById(R.id.ddWhenLL).getVisibility());
		assertEquals(View.GONE, drink.findViewById(R.id.ddFinePrintTX).getVisibility());
	}

	@Test
	public void rsvpThatCannotReachTheServerIsNotReportedAsSent() throws Exception {
		AppDriver.server.stop();
		// With the server stopped, submitRSVP must return false rather than report success.
		assertFalse(mwgutils.submitRSVP(1, "gaaf_phone1", "Y", 2, AppDriver.app()));
	}

	/** A pushed message naming a deal the server doesn't know: the screen shows the no-network popup and closes. */
	@Test
	public void unknownDealEndsInTheNoNetworkPopup() throws Exception {
		// Mimics a push: deal id 99 with the notification flag and its header and body texts.
		Intent push = new Intent(AppDriver.app(), dealdetails.class).putExtra("did", 99).putExtra("notif", "Y")
				.putExtra("exphdr", "New offer").putExtra("expbdy", "Come and see");
		dealdetails d = Robolectric.buildActivity(dealdetails.class, push).setup().get();
		AppDriver.waitFor("the popup", () -> AppDriver.message(AppDriver.dialog()).startsWith("No internet connection"));
		// The popup shown is the network popup, and config.IsNetworkPopup records that.
		assertTrue(config.IsNetworkPopup);
		// -3 is DialogInterface.BUTTON_NEUTRAL; pressing it closes the popup and finishes the
		// screen.
		AppDriver.press(AppDriver.dialog(), -3);
		assertTrue(d.isFinishing());
	}

	/** A deal's action text keeps its 12sp size on a dense screen. */
	@Test
	@Config(qualifiers = "hdpi")
	public void actionTextKeepsItsSizeOnADenseScreen() throws Exception {
		// Under hdpi the density is 1.5, so both sides compare pixel sizes taken from the same
		// dimension resource, within 0.01.
		dealdetails d = Robolectric.buildActivity(dealdetails.class, new Intent(AppDriver.app(), dealdetails.class).putExtra("did", 5)).setup().get();
		AppDriver.waitFor("the deal", () -> "Order online above".equals(text(d, R.id.ddRdmd)));
		assertEquals(d.getResources().getDimension(R.dimen.twelvwsp), ((TextView) d.findViewById(R.id.ddRdmd)).getTextSize(), 0.01f);
	}
}
