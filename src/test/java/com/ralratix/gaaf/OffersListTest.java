/*
 * Exercises home's offers list. The tests cover refreshing by pull as the device's location
 * changes, the link on the empty-offers row, a deal drawn as a web row, and view reuse in the list
 * adapter. placeDevice sets the location the next pull reads, and waitFor is used because reloads
 * finish asynchronously.
 */
package com.ralratix.gaaf;

import static com.ralratix.gaaf.AppDriver.menuList;
import static com.ralratix.gaaf.AppDriver.offers;
import static com.ralratix.gaaf.AppDriver.pull;
import static com.ralratix.gaaf.AppDriver.text;
import static com.ralratix.gaaf.AppDriver.touch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The offers list on home. */
@RunWith(RobolectricTestRunner.class)
public class OffersListTest {
	@Before
	public void setUp() throws Exception {
		AppDriver.start();
	}

	@Test
	public void pullToRefreshReloadsFromTheServer() throws Exception {
		home h = AppDriver.startApp();
		// The location set before the pull decides which city's offers come back; the menu's first
		// row then shows that city and a count of 1.
		AppDriver.placeDevice(37.799, -122.275);
		pull(h);
		AppDriver.waitFor("Oakland's offers", () -> "Oakland".equals(text(h, R.id.subHeadingText)));
		assertEquals("Two chicken sandwiches for $5\n", AppDriver.rows(h));
		assertEquals("Local Offers\n(Oakland)\n1\n", AppDriver.screenText(menuList(h).getChildAt(0)));

		AppDriver.placeDevice(38.58, -121.494);
		pull(h);
		AppDriver.waitFor("Sacramento's offers", () -> "Sacramento".equals(text(h, R.id.subHeadingText)));
		// The empty-offers row's text opens a webpage screen that loads config.OFFER_AVAILABILITY
		// over https.
		AppDriver.row(offers(h), "No offers here right now.").findViewById(R.id.emptyText31).performClick();
		webpage w = AppDriver.next(webpage.class);
		assertEquals("Offer Availability", text(w, R.id.xdTitle));
		AppDriver.waitFor("the page", () -> shadowOf(w.webView).getLastLoadedUrl() != null);
		assertEquals("https://" + config.OFFER_AVAILABILITY, shadowOf(w.webView).getLastLoadedUrl());

		// A pull on the empty-offers row fetches again too.
		AppDriver.placeDevice(37.799, -122.275);
		pull(h);
		AppDriver.waitFor("Oakland's offers again", () -> "Oakland".equals(text(h, R.id.subHeadingText)));
		assertEquals("Two chicken sandwiches for $5\n", AppDriver.rows(h));
		assertEquals("Local Offers\n(Oakland)\n1\n", AppDriver.screenText(menuList(h).getChildAt(0)));
	}

	/** Deal 5 has a list link: its row is a WebView of that page, and a tap on it opens the web deal. */
	@Test
	public void listLinkDealShowsAsAWebRowThatOpensTheWebDeal() throws Exception {
		home h = AppDriver.startApp();
		// Rows after the pull header: Breakfast Combo, Free small fries, $1 soft drink, this one, 20% off any salad.
		View r = offers(h).getChildAt(4 - offers(h).getFirstVisiblePosition());
		WebView web = (WebView) r.findViewById(R.id.webOfferRows);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.dealRowOffers).getVisibility());
		String link = AppDriver.server.baseUrl() + "web/offer.html";
		assertEquals(link, shadowOf(web).getLastLoadedUrl());

		// A down and an up at the same point count as a tap on the web row.
		touch(web, MotionEvent.ACTION_DOWN, 10, 10);
		touch(web, MotionEvent.ACTION_UP, 10, 10);
		dealdetails d = AppDriver.next(dealdetails.class);
		assertEquals(5, d.getIntent().getIntExtra("did", 0));
		WebView page = (WebView) d.findViewById(R.id.webViewDealDeatails);
		AppDriver.waitFor("the web deal", () -> page.getVisibility() == View.VISIBLE);
		assertEquals(link, shadowOf(page).getLastLoadedUrl());
		assertEquals(200, AppDriver.status(link));
		// The native deal layout is hidden while the web page shows the deal.
		assertEquals(View.GONE, d.findViewById(R.id.dealLayout).getVisibility());
		assertEquals("Order online above", text(d, R.id.ddRdmd));
	}

	/** A header row's view, reused for a deal's row when the rows change, shows that deal. */
	@Test
	@SuppressWarnings("unchecked")
	public void aHeaderRowsViewServesADealRowAfterwards() throws Exception {
		home h = AppDriver.startApp();
		ListView l = offers(h);
		// The list wraps its adapter in a HeaderViewListAdapter; unwrapping it gives the
		// ArrayAdapter that holds the deals.
		ArrayAdapter<Deal> a = (ArrayAdapter<Deal>) ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
		Deal header = new Deal();
		// A did of -2 marks this item as a header row.
		header.setDid(-2);
		a.insert(header, 0);
		View v = a.getView(0, null, l);
		a.remove(header);
		// The header's view is passed as convertView for the first real deal, and the adapter must
		// bind that deal's name into it.
		assertEquals("Breakfast Combo® for $3\n", AppDriver.screenText(a.getView(0, v, l)));
	}
}
