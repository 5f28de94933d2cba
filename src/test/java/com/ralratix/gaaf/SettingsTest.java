package com.ralratix.gaaf;

import static com.ralratix.gaaf.LoginTest.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

/** Home's menu -> Settings (logged in), the toggles, zip check, language, back, offline. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The order matters: toggles spells button states in this order, so the fourth letter is wraps
	 * and the fifth is salads.
	 */
	static final int[] CATEGORIES = {R.id.burgersand, R.id.chicken, R.id.brk, R.id.wraps, R.id.salads, R.id.fries,
			R.id.drinks, R.id.mccafe, R.id.sweets, R.id.happy};
	/**
	 * The server's own map is kept, and the app's changes appear in it without another lookup, as
	 * the checks after each back show.
	 */
	Map<String, String> user;

	@Before
	public void setUp() throws Exception {
		AppDriver.start();
		// Logged in as user@example.com: the params LoginActivity stores on a good login.
		mwgutils.setAppParam(AppDriver.app(), "User", "user@example.com");
		mwgutils.setAppParam(AppDriver.app(), "Login", "Yes");
		user = AppDriver.server.getUsers().get("user@example.com");
	}

	/** Menu Settings: waits for the user's data and opens the screen home starts for a result. */
	static my_account openSettings(home h) throws Exception {
		ShadowActivity sh = shadowOf(h);
		while (sh.getNextStartedActivityForResult() != null) ; // the screens started before
		AppDriver.menuTap(h, h.getString(R.string.GT_SETTINGS));
		// The settings start comes only after the user's data has arrived, so the test waits for
		// it to appear.
		AppDriver.waitFor("settings", () -> sh.peekNextStartedActivityForResult() != null);
		Intent i = sh.getNextStartedActivityForResult().intent;
		assertEquals(my_account.class.getName(), i.getComponent().getClassName());
		// The same start is also queued on the application; removing it keeps later
		// getNextStartedActivity checks from seeing it.
		shadowOf(AppDriver.app()).getNextStartedActivity(); // the same start, in the application's list
		// The screen is built from the recorded intent, because a start is only recorded here and
		// no activity is created.
		return Robolectric.buildActivity(my_account.class, i).setup().get();
	}

	/** Back on settings, and its result handed to home as Android would. */
	static void back(home h, my_account s) throws Exception {
		s.onBackPressed();
		AppDriver.waitFor("settings closed", () -> s.isFinishing());
		AppDriver.giveBack(h, s);
	}

	/** Types a zip with the keyboard up; the check runs when it goes down (the visible frame grows back). */
	static void typeZip(my_account s, String zip) {
		ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
		int full = ShadowDisplay.getDefaultDisplay().getHeight();
		// Halving the display height shrinks the visible frame as an open keyboard would;
		// restoring it after setting the text is what triggers the zip check.
		display.setHeight(full / 2);
		relayout(s);
		((EditText) s.findViewById(R.id.zipCode)).setText(zip);
		display.setHeight(full);
		relayout(s);
	}

	static void relayout(my_account s) {
		// A layout request followed by idling the looper makes the screen see the new frame size.
		s.findViewById(R.id.mainLaySettings).requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String toggles(my_account s) {
		StringBuilder b = new StringBuilder();
		// For example, with only pref_wraps set to F on the server, this gives "TTTFTTTTTT".
		for (int id : CATEGORIES) b.append(((ToggleButton) s.findViewById(id)).isChecked() ? 'T' : 'F');
		return b.toString();
	}

	static boolean checked(my_account s, int id) {
		return ((ToggleButton) s.findViewById(id)).isChecked();
	}

	@Test
	public void settingsFromTheMenuAreSentOnBackAndShownOnTheNextVisit() throws Exception {
		// Both values are set before home starts, so settings load with wraps, the fourth toggle,
		// off and the screen text in the server's language.
		user.put("pref_wraps", "F");
		user.put("lang", "2");
		home h = AppDriver.startApp();
		my_account s = openSettings(h); // in the server's language
		assertEquals("TTTFTTTTTT", toggles(s));
		assertEquals("94117", ((EditText) s.findViewById(R.id.zipCode)).getText().toString());
		assertTrue(checked(s, R.id.newoffersT) && checked(s, R.id.offersexpireT) && checked(s, R.id.langT));
		String spanish = AppDriver.screen(s);
		assertTrue(spanish, spanish.startsWith("Configuración\nUbicación\n"));

		s.findViewById(R.id.salads).performClick();
		s.findViewById(R.id.offersexpireT).performClick();
		s.findViewById(R.id.langT).performClick();
		// Idling lets the language switch redraw the screen before its text is kept as the English
		// version.
		shadowOf(Looper.getMainLooper()).idle();
		String english = AppDriver.screen(s);
		assertEquals("en", mwgutils.getAppParam(s, "Lang"));
		back(h, s);
		assertEquals("Your preferences have been updated.", ShadowToast.getTextOfLatestToast());
		assertEquals(config.LANG_CHANGED, shadowOf(s).getResultCode());
		// Back sends salads off, the expiry notice off and lang 1, the English that the Lang param
		// "en" above confirms.
		assertEquals("[F, F, 1]", "[" + user.get("pref_salad") + ", " + user.get("exipreoffernotif") + ", " + user.get("lang") + "]");
		// The same category states are stored locally in lower case; salads, the fifth letter, is
		// now f.
		assertEquals("tttffttttt", mwgutils.getAppParam(s, "offerPreference"));
		assertEquals("My Offers", h.heading.getText().toString());
		// Logged in, Offer Code shifts Settings to position 5 of home's menu, and the menu is
		// relabelled in the new language.
		assertEquals("Settings", ((ListView) h.findViewById(R.id.list)).getItemAtPosition(5));

		// The second visit shows the saved choices; undoing all three restores the Spanish text
		// and the original server values.
		s = openSettings(h); // the server kept them
		assertEquals("TTTFFTTTTT", toggles(s));
		assertTrue(!checked(s, R.id.offersexpireT) && !checked(s, R.id.langT));
		assertEquals(english, AppDriver.screen(s));
		s.findViewById(R.id.salads).performClick();
		s.findViewById(R.id.offersexpireT).performClick();
		s.findViewById(R.id.langT).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(spanish, AppDriver.screen(s));
		back(h, s);
		assertEquals("[T, T, 2]", "[" + user.get("pref_salad") + ", " + user.get("exipreoffernotif") + ", " + user.get("lang") + "]");
		assertEquals("Mis ofertas", h.heading.getText().toString());
		assertEquals("Configuración", ((ListView) h.findViewById(R.id.list)).getItemAtPosition(5));
	}

	@Test
	public void backSendsOnlyAChangeAndTheZipIsCheckedWhenTheKeyboardCloses() throws Exception {
		home h = AppDriver.startApp();
		my_account s = openSettings(h);
		// The map button starts exactly one store screen with mid 1000, as the null check after it
		// confirms.
		s.findViewById(R.id.mymcd).performClick(); // the bar's map: one store screen for the chain
		Intent map = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(store.class.getName() + " 1000", map.getComponent().getClassName() + " " + map.getStringExtra("mid"));
		assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
		s.findViewById(R.id.offersexpireT).performClick();
		// Two clicks leave the state unchanged, so Back finds no difference: the screen closes at
		// once with no toast and RESULT_CANCELED.
		s.findViewById(R.id.offersexpireT).performClick(); // off and on again: no change
		s.onBackPressed(); // nothing changed: closes at once, nothing sent
		assertTrue(s.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());

		s = openSettings(h);
		s.findViewById(R.id.offersexpireT).performClick(); // only the expiry notice changed
		back(h, s);
		assertEquals("F", user.get("exipreoffernotif"));

		s = openSettings(h);
		EditText zip = (EditText) s.findViewById(R.id.zipCode);
		typeZip(s, "12345");
		// 12345 fails the check; the neutral button closes the popup and the field is cleared.
		popup(s, R.string.POPUP_VZIP, AlertDialog.BUTTON_NEUTRAL);
		assertEquals("", zip.getText().toString());
		typeZip(s, "2110");
		// A four-digit zip is padded with a leading zero, here 2110 becoming 02110; it is saved as
		// the zip param and sent on Back.
		AppDriver.waitFor("zip padded", () -> zip.getText().toString().equals("02110"));
		assertEquals("02110", mwgutils.getAppParam(s, "zip"));
		back(h, s);
		assertEquals("02110", user.get("zip"));
	}

	/** home's bar Account: settings from what the device holds, without asking the server. */
	static my_account openFromBar(home h) {
		h.findViewById(R.id.myaccount).performClick();
		return AppDriver.next(my_account.class);
	}

	@Test
	public void newOfferAlertsTurnedOffWithNoSavedLanguageAreSentAndStayOff() throws Exception {
		home h = AppDriver.startApp();
		// With Lang cleared, Back still sends lang 1 alongside the new-offers change.
		mwgutils.setAppParam(AppDriver.app(), "Lang", null); // as before splash ever saved one
		my_account s = openFromBar(h);
		s.findViewById(R.id.newoffersT).performClick();
		s.onBackPressed();
		AppDriver.waitFor("settings closed", () -> s.isFinishing());
		assertEquals("[F, 1]", "[" + user.get("newoffernotif") + ", " + user.get("lang") + "]");
		assertFalse(checked(openFromBar(h), R.id.newoffersT));
	}

	@Test
	public void offlineSettingsShowTheNoNetworkPopup() throws Exception {
		home h = AppDriver.startApp();
		while (shadowOf(h).getNextStartedActivityForResult() != null) ; // the screens started before
		AppDriver.offline(true);
		AppDriver.menuTap(h, h.getString(R.string.GT_SETTINGS));
		popup(h, R.string.POPUP_115, AlertDialog.BUTTON_NEUTRAL);
		// IsNetworkPopup must be false once the popup is dismissed, so a later offline call can
		// raise it again.
		assertFalse(config.IsNetworkPopup);
		assertNull(shadowOf(h).getNextStartedActivityForResult());

		AppDriver.offline(false);
		my_account s = openSettings(h);
		// Going offline after the screen opens means the salad change cannot be sent: Back shows
		// the popup, the screen finishes and the server keeps T.
		AppDriver.offline(true);
		s.findViewById(R.id.salads).performClick();
		s.onBackPressed();
		popup(s, R.string.POPUP_115, AlertDialog.BUTTON_NEUTRAL);
		assertTrue(s.isFinishing());
		assertEquals("T", user.get("pref_salad"));
	}
}
