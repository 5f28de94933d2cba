/*
 * Robolectric tests drive the app's store finder, store details and `store` map screens through
 * AppDriver, checking both what the screens show and which requests reached AppDriver.server.
 * setUp fixes that server's clock so the open and closed labels stay stable. The helpers combine:
 * openFinder taps home's menu and waits for the list, search opens the search screen and submits a
 * term, and backTo hands a child screen's result to its parent and runs the main looper so the
 * parent updates. Assertions then read the list adapter through listed, rendered text through
 * texts and find, and the server's request log through lastRequest.
 */
package com.ralratix.gaaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapView;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The restaurant finder (list, map, search, filter), store details and the `store` map. */
@RunWith(RobolectricTestRunner.class)
public class StoreFinderTest {
	@Before
	public void setUp() throws Exception {
		// Each test starts from AppDriver.start(); every Open or Closed label asserted below
		// depends on the fixed instant set next.
		AppDriver.start();
		// Wednesday 22:00 in the stores' zone: Sunset Diner (till 21:00) and Marina Cafe (no hours) are closed.
		AppDriver.server.setClock(Clock.fixed(Instant.parse("2026-12-17T06:00:00Z"), ZoneId.of("America/Los_Angeles")));
	}

	/** Home's side menu entry "Find a Restaurant", to the list of nearby stores. */
	SecActivity openFinder() throws Exception {
		home h = AppDriver.startApp();
		ListView menu = (ListView) h.findViewById(R.id.list);
		// Scans the menu adapter from position 0 until an item equals the restaurants string, so
		// the test does not depend on where that entry sits in the menu.
		int pos = 0;
		while (!h.getString(R.string.GT_RESTAURANTS).equals(menu.getAdapter().getItem(pos))) pos++;
		// The found position doubles as the row id, and no row view is passed.
		menu.performItemClick(null, pos, pos);
		SecActivity s = AppDriver.next(SecActivity.class);
		// The stores load after the screen opens, so this polls until the list view is in the tree
		// before any caller reads it.
		AppDriver.waitFor("stores", () -> s.findViewById(android.R.id.list) != null);
		return s;
	}

	void backTo(Activity parent, Activity child) {
		AppDriver.giveBack(parent, child);
		// Idling the main looper runs what the returned result posted, so the parent's views are
		// current when the test asserts on them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> listed(Activity s) {
		ListView lv = (ListView) s.findViewById(android.R.id.list);
		List<String> names = new ArrayList<String>();
		// Names come from the adapter, not from row views, so stores scrolled out of sight still
		// count; an empty adapter gives an empty list.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) names.add(((NearbyStore) lv.getAdapter().getItem(i)).getMname());
		return names;
	}

	static List<String> texts(View v) {
		// Gives one entry per line of the view's screen text; a view with no text gives a list
		// holding one empty string, since splitting "" yields [""].
		return Arrays.asList(AppDriver.screenText(v).split("\n"));
	}

	/** The view showing exactly this text. */
	static View find(View v, String text) {
		// Checks the view itself before its children, depth first in child order, so the first
		// match in layout order wins.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		// The instanceof test in the loop condition ends the loop at once for leaf views.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	static Map<String, String> lastRequest(String page) {
		Map<String, String> last = null;
		// Walks the whole log and overwrites on every match, so the request for the page that
		// comes last in log order is returned, and null when the page was never requested.
		for (Map<String, String> r : AppDriver.server.getRequests()) if (r.get("page").equals(page)) last = r;
		return last;
	}

	SearchActivity search(SecActivity s, String term) throws Exception {
		s.findViewById(R.id.searchSLay).performClick();
		// The search screen is started for a result and returned without handing back, so the
		// caller either pairs it with backTo or inspects it first, as searchRules does with a
		// too-short term.
		SearchActivity sa = AppDriver.nextForResult(s, SearchActivity.class);
		EditText e = (EditText) sa.findViewById(R.id.searchEdit);
		e.setText(term);
		// Firing the IME search action submits the term as the keyboard's search key would.
		e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return sa;
	}

	@Test
	public void finderListsNearbyStoresNearestFirstAndPinsThemOnTheMap() throws Exception {
		SecActivity s = openFinder();
		assertEquals("1000", lastRequest("xmlnearby.jsp").get("org"));
		// Nearest first: Haight Street Grill at 0.49 miles leads, and Sunset Diner at 0.96 miles
		// comes third.
		assertEquals(Arrays.asList("Haight Street Grill", "Castro Burger House", "Sunset Diner", "Mission Late Grill",
				"Marina Cafe", "Oakland Grill"), listed(s));
		ListView lv = (ListView) s.findViewById(android.R.id.list);
		// A row reads name, address, the status at the fixed Wednesday 22:00 clock, then the
		// distance.
		assertEquals(Arrays.asList("Haight Street Grill", "1500 Haight St, San Francisco", "Open", "0.49 miles"),
				texts(lv.getChildAt(0)));
		assertEquals(R.drawable.mcdpin, AppDriver.background(lv.getChildAt(0).findViewById(R.id.hookImg)));
		assertEquals(Arrays.asList("Sunset Diner", "900 Irving St, San Francisco", "Closed", "0.96 miles"),
				texts(lv.getChildAt(2)));
		// Sunset Diner's row gets the nonmcds image where the first row gets mcdpin.
		assertEquals(R.drawable.nonmcds, AppDriver.background(lv.getChildAt(2).findViewById(R.id.hookImg)));

		// mTitle1Rest is the Map tab and mTitle2Rest the List tab; idling lets the map attach and
		// place its pins.
		s.findViewById(R.id.mTitle1Rest).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View map = s.findViewById(R.id.fragmentLayRest);
		List<String> pins = Arrays.asList("Haight Street Grill", "Castro Burger House", "Sunset Diner", "Mission Late Grill",
				"Marina Cafe", "Oakland Grill", "Current Location");
		// Pins come in list order, with the device's own pin last.
		assertEquals(pins, texts(map));
		// Map, List, Map: the map shown again keeps its pins.
		s.findViewById(R.id.mTitle2Rest).performClick();
		s.findViewById(R.id.mTitle1Rest).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(pins, texts(map));
		View pin = find(map, "Haight Street Grill");
		pin.performClick();
		// The info window is read as the first child of the pin's parent view.
		View window = ((ViewGroup) pin.getParent()).getChildAt(0);
		assertEquals(Arrays.asList("Haight Street Grill", "1500 Haight St, San Francisco", "0.49 miles - Open"), texts(window));
		window.performClick();
		// Tapping the window starts the maps app, and the test polls until that start is recorded.
		AppDriver.waitFor("the maps app", () -> shadowOf(AppDriver.app()).peekNextStartedActivity() != null);
		Intent route = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		assertEquals("com.google.android.apps.maps", route.getComponent().getPackageName());
		// The destination is Haight Street Grill's position.
		assertTrue(route.getDataString(), route.getDataString().endsWith("daddr=37.7699,-122.4469"));
	}

	@Test
	public void aCardDownloadThatFailsKeepsTheStoredCard() throws Exception {
		// Seeds the stored card for org 1000 under "c1000", then stops the server so the download
		// in getAndStoreCard fails.
		mwgutils.writeFile(AppDriver.app(), "c1000", "<card/>");
		AppDriver.server.stop();
		mwgutils.getAndStoreCard("gaaf_phone1", "1000", AppDriver.app());
		assertEquals("<card/>", mwgutils.readStorageFile(AppDriver.app(), "c1000"));
	}

	@Test
	public void theStoreListOutlivesLeavingTheAppAndTurningTheScreen() throws Exception {
		home h = AppDriver.startApp();
		ActivityController<?> c;
		SecActivity s;
		// Holding the server's lock keeps the stores back until the activity is paused, saved and
		// stopped, so they land while it is in the background.
		synchronized (AppDriver.server) { // the stores arrive once the user has left with the Home key
			AppDriver.menuTap(h, h.getString(R.string.GT_RESTAURANTS));
			s = AppDriver.next(SecActivity.class);
			c = AppDriver.controller(s);
			c.pause().saveInstanceState(new Bundle()).stop();
		}
		// The latest dialog is taken as the loading one; once it closes, the stores have been
		// handled, and restart then resume must show all six.
		Dialog loading = ShadowDialog.getLatestDialog();
		AppDriver.waitFor("stores", () -> !loading.isShowing());
		c.restart().resume();
		assertEquals(6, listed(s).size());
		s.findViewById(R.id.mTitle1Rest).performClick(); // the map, then the list again
		s.findViewById(R.id.mTitle2Rest).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		synchronized (AppDriver.server) { // turned while the new screen asks again
			// Recreating inside the lock means the new instance's request cannot be answered yet,
			// so the six stores counted here are the ones kept across the recreation, not fresh
			// ones.
			assertEquals(6, listed((SecActivity) c.recreate().get()).size());
		}
		Dialog reloading = ShadowDialog.getLatestDialog();
		// Waiting for the reload dialog to close keeps the test from ending with that second
		// request still in flight.
		AppDriver.waitFor("stores again", () -> !reloading.isShowing());
	}

	@Test
	public void noStoresNearbyShowsItsPopup() throws Exception {
		// Latitude 40 and longitude -100 is far from every store, so the nearby answer is empty.
		AppDriver.placeDevice(40.0, -100.0);
		SecActivity s = openFinder();
		assertEquals(s.getString(R.string.POPUP_120), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(listed(s).isEmpty());
	}

	@Test
	public void searchAsksTheServerShowsResultsKeepsRecentAndTheCrossClearsIt() throws Exception {
		SecActivity s = openFinder();
		backTo(s, search(s, "castro"));
		// The results header turns visible only once the server's answer is shown, so the test
		// polls for it.
		AppDriver.waitFor("results", () -> s.findViewById(R.id.searchResult).getVisibility() == View.VISIBLE);
		assertEquals("castro", lastRequest("xmlnearby.jsp").get("search"));
		// The header splits into "Results for:" and the term with a leading space.
		assertEquals(Arrays.asList("Results for:", " castro"), texts(s.findViewById(R.id.searchResult)));
		assertEquals(Arrays.asList("Castro Burger House"), listed(s));

		s.findViewById(R.id.searchSLay).performClick();
		SearchActivity sa = AppDriver.nextForResult(s, SearchActivity.class);
		ListView recent = (ListView) sa.findViewById(R.id.searchList);
		// Recent searches start with the newest, here the only one.
		assertEquals("castro", recent.getAdapter().getItem(0));
		sa.onBackPressed();
		backTo(s, sa);

		s.findViewById(R.id.crossStoreP).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The cross hides the results header and brings back all six stores.
		assertEquals(View.GONE, s.findViewById(R.id.searchResult).getVisibility());
		assertEquals(6, listed(s).size());

		// A search on the Map tab pins its results.
		s.findViewById(R.id.mTitle1Rest).performClick();
		backTo(s, search(s, "castro"));
		AppDriver.waitFor("results", () -> s.findViewById(R.id.searchResult).getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("Castro Burger House", "Current Location"), texts(s.findViewById(R.id.fragmentLayRest)));
	}

	@Test
	public void searchRules() throws Exception {
		SecActivity s = openFinder();
		// A term under three characters: its popup, and the search screen stays.
		SearchActivity sa = search(s, "ca");
		// A rejected term keeps the search screen open rather than finishing it.
		assertFalse(sa.isFinishing());
		assertEquals(sa.getString(R.string.RT_SRCH_VAL), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Backing out leaves no active search: the List tab still shows the stores.
		sa.onBackPressed();
		backTo(s, sa);
		s.findViewById(R.id.mTitle1Rest).performClick();
		// Switching to Map and back to List redraws the list, which must still hold all six
		// stores.
		s.findViewById(R.id.mTitle2Rest).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, listed(s).size());

		// No store matches: its popup.
		backTo(s, search(s, "nowhere"));
		// The results header shows even when nothing matched, so its visibility marks the answer's
		// arrival.
		AppDriver.waitFor("no match", () -> s.findViewById(R.id.searchResult).getVisibility() == View.VISIBLE);
		assertEquals(s.getString(R.string.POPUP_121), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(listed(s).isEmpty());

		// "Current Location" goes back to the loaded stores, filtered on the device.
		s.findViewById(R.id.searchSLay).performClick();
		sa = AppDriver.nextForResult(s, SearchActivity.class);
		// currenLocaionLay is the "Current Location" row of the search screen.
		sa.findViewById(R.id.currenLocaionLay).performClick();
		backTo(s, sa);
		assertEquals(View.GONE, s.findViewById(R.id.searchResult).getVisibility());
		assertEquals(6, listed(s).size());

		// Ten recent searches at most, the newest first; picking one searches again.
		for (int i = 0; i < 10; i++) {
			String term = "old" + i;
			backTo(s, search(s, term));
			// Each search waits until the server has seen its term, so the ten arrive in order
			// from old0 to old9.
			AppDriver.waitFor(term, () -> term.equals(lastRequest("xmlnearby.jsp").get("search")));
		}
		s.findViewById(R.id.searchSLay).performClick();
		sa = AppDriver.nextForResult(s, SearchActivity.class);
		ListView recent = (ListView) sa.findViewById(R.id.searchList);
		// The earlier "nowhere" search has been pushed out: exactly ten remain, with old9, the
		// newest, at position 0 and old0, the oldest, at position 9.
		assertEquals(10, recent.getAdapter().getCount());
		assertEquals("old9", recent.getAdapter().getItem(0));
		assertEquals("old0", recent.getAdapter().getItem(9));
		// Position 9 is old0, so tapping it must send old0 again.
		recent.performItemClick(null, 9, 9);
		backTo(s, sa);
		AppDriver.waitFor("recent search", () -> "old0".equals(lastRequest("xmlnearby.jsp").get("search")));
	}

	@Test
	public void filterKeepsStoresSharingAPickedFeatureAndRemembersThePicks() throws Exception {
		SecActivity s = openFinder();
		s.findViewById(R.id.filterBtn).performClick();
		FlipFilterActivity f = AppDriver.nextForResult(s, FlipFilterActivity.class);
		// Picks the play place and drive-thru features, then Done hands the picks back.
		f.findViewById(R.id.playLayFlip).performClick();
		f.findViewById(R.id.driveThruLayFlip).performClick();
		f.findViewById(R.id.doneFilter).performClick();
		backTo(s, f);
		// Stores with either feature stay, so Sunset Diner and Mission Late Grill drop out and the
		// other four keep their nearest-first order.
		assertEquals(Arrays.asList("Haight Street Grill", "Castro Burger House", "Marina Cafe", "Oakland Grill"), listed(s));

		s.findViewById(R.id.filterBtn).performClick();
		f = AppDriver.nextForResult(s, FlipFilterActivity.class);
		// Reopened, the filter shows the check image for each remembered pick and hides it for
		// arch card and wifi.
		assertEquals(View.VISIBLE, f.findViewById(R.id.playImgFlip).getVisibility());
		assertEquals(View.VISIBLE, f.findViewById(R.id.driveImgFlip).getVisibility());
		assertEquals(View.GONE, f.findViewById(R.id.archImgFlip).getVisibility());
		assertEquals(View.GONE, f.findViewById(R.id.wifiImgFlip).getVisibility());
	}

	@Test
	public void storeDetailsShowStatusTypeHoursFacilitiesPhoneAndDirections() throws Exception {
		// Position 2 is Sunset Diner, whose details request carries store id 1003.
		StoreDetailsActivity d = details(openFinder(), 2);
		assertEquals("1003", lastRequest("xmlmerchantdtl.jsp").get("mid"));
		String text = AppDriver.screen(d);
		// The screen text is matched as runs of consecutive lines, so labels and values must
		// appear in exactly this order.
		assertTrue(text, text.contains("Sunset Diner\n900 Irving St, San Francisco\n0.96 miles\n"
				+ "Offers may not be accepted at this location.\n"));
		assertTrue(text, text.contains("Status:\nClosed\nType:\nIn store\nHours:\n"
				+ "Mon. - Fri. 7 am. - 9 pm.\nSat. 8 am. - 8 pm.\nSun. Closed\nPhone:\n4155550103\n"));
		assertTrue(AppDriver.screenText(d.findViewById(R.id.mapviewS)).contains("Sunset Diner"));
		// This text colour marks the facilities the store lacks; here only free wifi is not faded.
		int faded = 0x775B5B5B;
		assertEquals(faded, ((TextView) d.findViewById(R.id.palyPlaceTxt)).getCurrentTextColor());
		assertEquals(faded, ((TextView) d.findViewById(R.id.driveThruTxt)).getCurrentTextColor());
		assertEquals(faded, ((TextView) d.findViewById(R.id.archCardTxt)).getCurrentTextColor());
		assertNotEquals(faded, ((TextView) d.findViewById(R.id.freeWifiTxt)).getCurrentTextColor());

		d.findViewById(R.id.getDirection).performClick();
		Intent route = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		assertEquals("com.google.android.apps.maps", route.getComponent().getPackageName());
		// The directions button starts the maps app with Sunset Diner's position as the
		// destination.
		assertTrue(route.getDataString(), route.getDataString().endsWith("daddr=37.7641,-122.4666"));

		d.findViewById(R.id.callPhoneSd).performClick();
		// Calling asks first, and only the positive button places the call.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4155550103", call.getDataString());

		shadowOf((TelephonyManager) AppDriver.app().getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		// Clears the recorded starts so the null below reflects only the second tap, made with no
		// SIM.
		shadowOf(AppDriver.app()).clearNextStartedActivities();
		d.findViewById(R.id.callPhoneSd).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("No Sim Present", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(d).getNextStartedActivity());
	}

	/** Taps a store of the finder's list. */
	StoreDetailsActivity details(SecActivity s, int pos) throws Exception {
		((ListView) s.findViewById(android.R.id.list)).performItemClick(null, pos, pos);
		StoreDetailsActivity d = AppDriver.nextForResult(s, StoreDetailsActivity.class);
		// Details come from the server, so this polls until the lower layout is visible, then
		// idles so the rest of the screen is filled.
		AppDriver.waitFor("details", () -> d.findViewById(R.id.lowerLaySDetails).getVisibility() == View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	@Test
	public void storeDetailsShowOnlyWhatTheServerKnows() throws Exception {
		SecActivity s = openFinder();
		StoreDetailsActivity d = details(s, 0);
		// Haight Street Grill is open at the fixed clock and lists its Sunday hours.
		assertEquals("Open", ((TextView) d.findViewById(R.id.StatusTxt)).getText().toString());
		assertEquals("Sun. 7 am. - 10 pm.", ((TextView) d.findViewById(R.id.Hrow2)).getText().toString());
		assertEquals(View.GONE, d.findViewById(R.id.nomMcdSlo).getVisibility());
		// Marina Cafe has no hours and no phone: no status, hours or phone rows.
		d = details(s, 4);
		// Marina Cafe is position 4, requested as store id 1005.
		assertEquals("1005", lastRequest("xmlmerchantdtl.jsp").get("mid"));
		assertEquals(View.GONE, d.findViewById(R.id.statusLay).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.hoursLayOut).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.PhoneLay).getVisibility());
	}

	/** The `store` map from home's bar: the window gets focus when shown, and the map then loads. */
	store openStoreMap(home h) {
		h.findViewById(R.id.mymcd).performClick();
		// Robolectric records the intent from the bar's tap without launching it, so the test
		// checks its target and builds `store` from that same intent.
		Intent i = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(store.class.getName(), i.getComponent().getClassName());
		// setup() runs create, start and resume; window focus comes afterwards, as on a device.
		return Robolectric.buildActivity(store.class, i).setup().windowFocusChanged(true).get();
	}

	@Test
	public void storeMapPinsTheCurrentLocationAndAtMostTenNearbyStores() throws Exception {
		// From this spot eleven stores are in reach, and Sunset Diner is not among the ten pinned.
		AppDriver.placeDevice(38.19, -121.88);
		store st = openStoreMap(AppDriver.startApp());
		MapView map = (MapView) st.findViewById(R.id.mapview);
		// More than one child means store pins have joined the device's pin.
		AppDriver.waitFor("pins", () -> map.getChildCount() > 1);
		Map<String, String> req = lastRequest("xmlnearby.jsp");
		assertEquals("1000", req.get("org"));
		// The server is asked for up to 100 stores, while the map pins only ten of them.
		assertEquals("100", req.get("limit"));
		// The centre is held in micro-degrees, so it is divided back to degrees and compared
		// within 1E-5.
		assertEquals(38.19, map.getMapCenter().getLatitudeE6() / 1E6, 1E-5);
		assertEquals(-121.88, map.getMapCenter().getLongitudeE6() / 1E6, 1E-5);
		// The current-location pin (no title), then the ten nearest of the eleven stores in reach,
		// all on one overlay the map holds once.
		assertEquals(11, map.getChildCount());
		assertEquals(1, map.getOverlays().size());
		// The device's pin is a TextView with empty text, and the nearest store, Davis Depot,
		// follows it.
		assertEquals("", ((TextView) map.getChildAt(0)).getText().toString());
		assertEquals("Davis Depot", ((TextView) map.getChildAt(1)).getText().toString());
		assertFalse(AppDriver.screenText(map).contains("Sunset Diner"));
		map.getChildAt(1).performClick();
		// Tapping a store pin shows its name in a toast.
		assertEquals("Davis Depot", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storeMapBarControls() throws Exception {
		home h = AppDriver.startApp();
		store st = openStoreMap(h);
		st.findViewById(R.id.share).performClick();
		assertEquals(st.getString(R.string.SH_TITLE), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		st.findViewById(R.id.myaccount).performClick();
		assertEquals(my_account.class.getName(), shadowOf(st).getNextStartedActivity().getComponent().getClassName());
		st.findViewById(R.id.mydeals).performClick();
		assertEquals(home.class.getName(), shadowOf(st).getNextStartedActivity().getComponent().getClassName());
		// After My Deals starts home, the map screen is finishing.
		assertTrue(st.isFinishing());
	}
}
