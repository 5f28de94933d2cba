/*
 * Tests the debug screen against a fresh server per test. Each test opens the screen by an
 * explicit component intent, as an outside app would, and checks what it shows, which service it
 * starts and stops, and what it writes to the preferences named by config.PREFS_NAME.
 */
package com.ralratix.gaaf;

import static com.ralratix.gaaf.AppDriver.background;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import gaafserver.GaafServer;

@RunWith(RobolectricTestRunner.class)
public class DebugScreenTest {
	@Before
	public void setUp() throws Exception {
		AppDriver.start();
	}

	/** Started from outside the app, as the exported screen is. */
	static debug openDebug() {
		Intent i = new Intent().setClassName(AppDriver.app().getPackageName(), debug.class.getName());
		return Robolectric.buildActivity(debug.class, i).setup().get();
	}

	@Test
	public void debugShowsAddressDeviceFilesLocationAndTermsFlag() throws Exception {
		// A user logged in on an earlier run accepts the updated terms at start.
		AppDriver.startAs("review@example.com");
		// Accepts the terms popup that startAs leaves open, then idles so the click's work has run
		// before the screen is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		debug d = openDebug();
		String text = AppDriver.screen(d);
		assertTrue(text, text.contains("127.0.0.1:8080\n"));
		assertTrue(text, text.contains("Device Android UUID: phone1\n"));
		assertTrue(text, text.contains("Current Position:\nLat:37.763000, Long:-122.449000\n"));
		// The file list starts with deals, one of the files stored while starting.
		assertTrue(text, text.contains("File names: \ndeals\n"));
		String log = "";
		// The terms flag is checked in the Debug log tag, not in the screen text.
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Debug")) log += l.msg + "\n";
		assertTrue(log, log.contains("T&C signed? Y"));

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(37.7699);
		fix.setLongitude(-122.4469);
		// A network fix after opening must update the loc view, showing that the screen listens
		// for updates.
		shadowOf((LocationManager) d.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppDriver.screenText(d.findViewById(R.id.loc)).contains("Lat:37.769900, Long:-122.446900"));
		// Closed, the screen takes no more fixes.
		AppDriver.controller(d).pause().stop().destroy();
		// A new fix after destroy must leave the old coordinates, showing that the listener goes
		// away on close.
		AppDriver.placeDevice(37.80, -122.27);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppDriver.screenText(d.findViewById(R.id.loc)).contains("Lat:37.769900, Long:-122.446900"));
	}

	@Test
	public void debugStartsAndStopsTheLocationService() throws Exception {
		debug d = openDebug();
		d.findViewById(R.id.buttonStart).performClick();
		// buttonStart only requests the service; runStartedServices creates and starts it so that
		// it takes the next fix.
		AppDriver.runStartedServices();
		AppDriver.placeDevice(37.7699, -122.4469);
		shadowOf(Looper.getMainLooper()).idle();
		// The service stores latitude as text with five decimals: 37.7699 becomes 37.76990.
		assertEquals("37.76990", mwgutils.getAppParam(d, "lat"));

		d.findViewById(R.id.buttonStop).performClick();
		assertEquals(MyLocationService.class.getName(), shadowOf(AppDriver.app()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void debugStoresTheServerAddressAndBrandedFlagAndClears() throws Exception {
		SharedPreferences prefs = AppDriver.app().getSharedPreferences(config.PREFS_NAME, Context.MODE_PRIVATE);
		// A second server gives a real address to save, so the routing of later requests can be
		// checked.
		GaafServer second = GaafServer.start(0, new File("stubs/server/data"));
		String address = new URL(second.baseUrl()).getAuthority();
		debug d = openDebug();
		((EditText) d.findViewById(R.id.ipPort)).setText(address);
		d.findViewById(R.id.saveIP).performClick();
		assertEquals(address, prefs.getString("ipPort", null));
		assertEquals(address, ((EditText) openDebug().findViewById(R.id.ipPort)).getText().toString());
		// The app's next requests go to the saved server.
		AppDriver.startApp();
		second.stop();
		// The deals request reaches only the saved server; stopping it first keeps its request
		// list fixed.
		assertTrue(second.getRequests().stream().anyMatch(r -> r.get("page").equals("xmlgetdeals15.jsp")));
		assertTrue(AppDriver.server.getRequests().stream().noneMatch(r -> r.get("page").equals("xmlgetdeals15.jsp")));

		View branded = d.findViewById(R.id.branded);
		// The toggle starts off with radiusf, swaps to radiusn when on, and stores Y or N under
		// branded.
		assertEquals(R.drawable.radiusf, background(branded));
		branded.performClick();
		assertEquals(R.drawable.radiusn, background(branded));
		assertEquals("Y", prefs.getString("branded", null));
		branded.performClick();
		assertEquals(R.drawable.radiusf, background(branded));
		assertEquals("N", prefs.getString("branded", null));

		d.findViewById(R.id.dbClearPfBT).performClick();
		// Clearing removes every preference, so the next screen shows the built-in default address
		// again.
		assertTrue(prefs.getAll().isEmpty());
		assertEquals("127.0.0.1:8080", ((EditText) openDebug().findViewById(R.id.ipPort)).getText().toString());
	}
}
