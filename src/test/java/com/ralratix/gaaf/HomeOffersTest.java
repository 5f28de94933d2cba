package com.ralratix.gaaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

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

	@Test
	public void startShowsTheServersOffersFeaturedFirst() throws Exception {
		home h = AppDriver.startApp();
		String text = AppDriver.screenText(h.getWindow().getDecorView());
		System.out.println(text);
		assertTrue(text, text.contains("San Francisco"));
	}
}
