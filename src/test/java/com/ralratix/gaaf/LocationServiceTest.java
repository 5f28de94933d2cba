/*
 * Checks MyLocationService. Home starts it, it loads its fences, it stores each fix's coordinates
 * as app params, and on each return to the app it reports entering or leaving a fence to
 * AppDriver.server. Started services run only when the test calls runStartedServices, so each
 * restart through leaveAndReturn is followed by that call before reports are read. The other tests
 * check that moving between the app's own screens neither stops nor starts the service, and that a
 * destroyed service stores no more fixes.
 */
package com.ralratix.gaaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
	@Before
	public void setUp() throws Exception {
		AppDriver.start();
	}

	static String report(int i) {
		Map<String, String> r = AppDriver.server.getGeoReports().get(i);
		// Each report reads as its type and fence id, for example "in 1".
		return r.get("type") + " " + r.get("lid");
	}

	@Test
	public void serviceSavesTheLocationAndReportsEnteringAndLeavingAFence() throws Exception {
		home h = AppDriver.startApp();
		assertEquals(MyLocationService.class.getName(), shadowOf(AppDriver.app()).peekNextStartedService().getComponent().getClassName());
		AppDriver.runStartedServices();
		// All three fences must be loaded before a fix can be judged against them.
		AppDriver.waitFor("fences", () -> MyLocationService.numZones == 3);

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(37.7699);
		fix.setLongitude(-122.4469);
		shadowOf((LocationManager) h.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		AppDriver.waitFor("fix", () -> true);
		// Coordinates are kept with five decimals, so 37.7699 reads back as "37.76990".
		assertEquals("37.76990", mwgutils.getAppParam(h, "lat"));
		assertEquals("-122.44690", mwgutils.getAppParam(h, "lon"));

		// Back in the app inside fence 1 (the default place): an entry.
		AppDriver.placeDevice(config.DEFAULT_LAT, config.DEFAULT_LONG);
		AppDriver.leaveAndReturn(h);
		// leaveAndReturn stops the running service and queues a fresh start.
		Intent stopped = shadowOf(AppDriver.app()).getNextStoppedService();
		assertEquals(MyLocationService.class.getName(), stopped.getComponent().getClassName());
		AppDriver.runStartedServices();
		assertEquals(1, AppDriver.server.getGeoReports().size());
		assertEquals("in 1", report(0));

		// Still there on the next return: nothing new. Far away on the one after: the exit.
		AppDriver.leaveAndReturn(h);
		AppDriver.runStartedServices();
		AppDriver.placeDevice(37.80, -122.27);
		AppDriver.leaveAndReturn(h);
		AppDriver.runStartedServices();
		// The unchanged return before the move added no report, so the move to 37.80, -122.27
		// outside fence 1 makes the second one, "out 1".
		assertEquals(2, AppDriver.server.getGeoReports().size());
		assertEquals("out 1", report(1));
	}

	@Test
	public void serviceKeepsRunningWhileTheAppMovesBetweenScreens() throws Exception {
		home h = AppDriver.startApp();
		AppDriver.runStartedServices();
		AppDriver.menu(h, "Tutorial");
		TutorialActivity t = AppDriver.next(TutorialActivity.class);
		// The calls follow Android's order for opening another screen and coming back. Home pauses
		// and stops, the tutorial pauses, home restarts and resumes, and then the tutorial stops
		// and is destroyed.
		AppDriver.controller(h).pause().stop();
		t.findViewById(R.id.skipBtn).performClick();
		AppDriver.controller(t).pause();
		AppDriver.controller(h).restart().resume();
		AppDriver.controller(t).stop().destroy();
		// None of those lifecycle steps stopped or restarted the service.
		assertNull(shadowOf(AppDriver.app()).getNextStoppedService());
		assertNull(shadowOf(AppDriver.app()).getNextStartedService());

		AppDriver.leaveAndReturn(h);
		assertNotNull(shadowOf(AppDriver.app()).getNextStoppedService());
		assertNotNull(shadowOf(AppDriver.app()).getNextStartedService());
	}

	/** Once stopped, the service takes no more fixes. */
	@Test
	public void aStoppedServiceTakesNoMoreFixes() throws Exception {
		// The service is created, started and destroyed before the device moves, so any later fix
		// would reach a dead service.
		Robolectric.buildService(MyLocationService.class).create().startCommand(0, 1).destroy();
		String lat = mwgutils.getAppParam(AppDriver.app(), "lat");
		AppDriver.placeDevice(37.7699, -122.4469);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(lat, mwgutils.getAppParam(AppDriver.app(), "lat"));
	}
}
