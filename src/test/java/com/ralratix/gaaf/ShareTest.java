/*
 * Tests sharing from a deal's details screen, from home's bar and from an unlocked offer-code
 * screen. share clicks a control, checks how many items the list popup offers, and picks the first
 * item for the feed dialog or the last for the system share sheet. feed captures the latest
 * dialog's text, presses the button with the given label, waits for the dialog to close and
 * returns the text. sheetText reads the text of the intent wrapped in the chooser. Each test
 * starts logged in through OfferCodeTest.loggedIn.
 */
package com.ralratix.gaaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The share popup, its feed dialog (the SDK stand-in) and the system share sheet. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	home h;

	@Before
	public void setUp() throws Exception {
		h = OfferCodeTest.loggedIn();
	}

	/**
	 * Walks the whole view tree and clicks every ListView row whose item is a Deal with that did;
	 * a ListView is also searched as a ViewGroup.
	 */
	static void tapDeal(View v, int did) {
		if (v instanceof ListView)
			for (int i = 0; i < ((ListView) v).getCount(); i++)
				if (((ListView) v).getItemAtPosition(i) instanceof Deal && ((Deal) ((ListView) v).getItemAtPosition(i)).getDid() == did)
					((ListView) v).performItemClick(null, i, i);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) tapDeal(((ViewGroup) v).getChildAt(i), did);
	}

	/** Clicks the share control and picks the popup's first choice (the feed) or its last (other apps). */
	static void share(View control, boolean feed, int choices) {
		control.performClick();
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		// The count is checked first, so the last index is choices - 1; with one choice, feed and
		// share both pick item 0.
		assertEquals(choices, popup.getListView().getCount());
		shadowOf(popup).clickOnItem(feed ? 0 : choices - 1);
	}

	/** The feed dialog's caption, after pressing its button labelled press. */
	static String feed(String press) throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		// The text is captured before any button is pressed, since the dialog closes afterwards.
		String text = AppDriver.screenText(d.getWindow().getDecorView());
		ViewGroup box = (ViewGroup) d.findViewById(android.R.id.content);
		// The dialog's buttons are direct children of the content view's first child.
		box = (ViewGroup) box.getChildAt(0);
		for (int i = 0; i < box.getChildCount(); i++)
			if (box.getChildAt(i) instanceof Button && press.equals(((Button) box.getChildAt(i)).getText().toString()))
				box.getChildAt(i).performClick();
		AppDriver.waitFor("the dialog to close", () -> !d.isShowing());
		return text;
	}

	static String sheetText(Activity a) {
		Intent chooser = shadowOf(a.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT, and its EXTRA_TEXT is the shared
		// text.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void dealShareSendsTheOfferToTheFeed() throws Exception {
		tapDeal(h.getWindow().getDecorView(), 1);
		dealdetails d = AppDriver.nextForResult(h, dealdetails.class);
		View shareButton = d.findViewById(R.id.ddShareBT);
		// The share button becomes visible only later, so the test waits for it before clicking.
		AppDriver.waitFor("the share button", () -> shareButton.getVisibility() == View.VISIBLE);
		share(shareButton, true, 2);
		assertTrue(feed("Post").contains("My latest offer: Free small fries with any burger " + config.FACEBOOK_CAPTION));
		assertEquals(d.getString(R.string.OD_FB_POST), ShadowToast.getTextOfLatestToast());
		// A cancelled post from the screen's other share control ends with the details screen
		// finishing.
		share(d.findViewById(R.id.share), true, 2);
		feed("Cancel");
		assertTrue(d.isFinishing());
	}

	@Test
	public void barShareOpensTheShareSheet() throws Exception {
		// The bar popup has a single choice, so passing false picks item 0, the share sheet, which
		// carries only FACEBOOK_CAPTION.
		share(h.findViewById(R.id.share), false, 1);
		assertEquals(config.FACEBOOK_CAPTION, sheetText(h));
	}

	@Test
	public void unlockedOfferSharesItsDescription() throws Exception {
		ScanAfterActivity after = OfferCodeTest.enterCode(OfferCodeTest.openOfferCode(h), "FREECOOKIE1");
		View shareButton = after.findViewById(R.id.shareSCA);
		share(shareButton, false, 2);
		assertEquals("Free cookie with your offer code", sheetText(after));
		share(shareButton, true, 2);
		assertTrue(feed("Post").contains("My latest offer: Free cookie with your offer code " + config.FACEBOOK_CAPTION));
		assertEquals(after.getString(R.string.OD_FB_POST), ShadowToast.getTextOfLatestToast());
		share(shareButton, true, 2);
		feed("Cancel");
		assertTrue(after.isFinishing());
	}
}
