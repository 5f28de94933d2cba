/*
 * Checks the offer rows home shows at start and the count on the Local Offers entry of the side
 * menu. It covers three cases: the default place, a user whose categories the server filters, and
 * a place with no offers. The device position set before startApp decides the place named in the
 * subheading.
 */
package com.ralratix.gaaf;

import static com.ralratix.gaaf.AppDriver.menuList;
import static com.ralratix.gaaf.AppDriver.rows;
import static com.ralratix.gaaf.AppDriver.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeOffersTest {
	@Before
	public void setUp() throws Exception {
		AppDriver.start();
	}

	/** Offers near the default location: nearest first, featured (type 8) ones on top, one a web row. */
	@Test
	public void startShowsTheServersOffersFeaturedFirst() throws Exception {
		home h = AppDriver.startApp();
		assertEquals("Breakfast Combo® for $3\nFree small fries with any burger\n$1 soft drink, any size\n"
				+ "20% off any salad\n", rows(h));
		assertEquals(View.VISIBLE, h.findViewById(R.id.localSubHeadLay).getVisibility());
		assertEquals("San Francisco", text(h, R.id.subHeadingText));
		// The first menu entry's texts are read as one newline-joined string holding the title,
		// the place in brackets and the count.
		assertEquals("Local Offers\n(San Francisco)\n5\n", AppDriver.screenText(menuList(h).getChildAt(0)));
	}

	/** The server leaves out offers of categories the user turned off (notice@: fries and more). */
	@Test
	public void offersFollowTheUser() throws Exception {
		home h = AppDriver.startAs("notice@example.com");
		assertEquals("Breakfast Combo® for $3\n$1 soft drink, any size\n20% off any salad\n",
				rows(h));
		assertEquals("Local Offers\n(San Francisco)\n4\n", AppDriver.screenText(menuList(h).getChildAt(0)));
	}

	@Test
	public void noOffersShowsTheEmptyOffersRow() throws Exception {
		// A position near Sacramento, where AppDriver.server has no offers, makes the list show
		// its empty row and the count read 0.
		AppDriver.placeDevice(38.58, -121.494);
		home h = AppDriver.startApp();
		assertEquals("No offers here right now.\nPull down to check again later.\nWhere are offers available?\n",
				rows(h));
		assertEquals("Sacramento", text(h, R.id.subHeadingText));
		assertEquals("Local Offers\n(Sacramento)\n0\n", AppDriver.screenText(menuList(h).getChildAt(0)));
	}
}
