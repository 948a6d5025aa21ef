/*
 * Tests the location call. With the GPS and network providers enabled and fine and coarse
 * permissions granted, the game must get one locationback answer of latitude and longitude joined
 * by a pipe. With both providers off, it must get exactly one empty answer. gps() sets the
 * providers and permissions before launching, so the app sees them from the start.
 */
package com.melsatix.java.num;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
	@Test
	public void answersTheFix() throws Exception {
		ShadowLocationManager gps = gps(true);
		GameSide.call("location", "");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9087);
		fix.setLongitude(116.3975);
		fix.setAccuracy(5);
		// awaitAnswer keeps simulating the fix until an answer arrives, so it does not matter when
		// the app starts listening.
		awaitAnswer(fix, gps);
		String[] answer = GameSide.sent("locationback").get(0).split("\\|");
		// The 0.01 degree tolerance allows for rounding in the text that is sent.
		assertEquals(39.9087, Double.parseDouble(answer[0]), 0.01);
		assertEquals(116.3975, Double.parseDouble(answer[1]), 0.01);
	}

	@Test
	public void answersEmptyWithoutAProvider() throws Exception {
		ShadowLocationManager gps = gps(false);
		GameSide.call("location", "");
		awaitAnswer(null, gps);
		assertEquals("", GameSide.sent("locationback").get(0));
	}

	private static ShadowLocationManager gps(boolean enabled) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
		gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
		GameSide.launchGame(null);
		return gps;
	}

	/** Feeds the GPS fix, if any, until the game has an answer. */
	private static void awaitAnswer(Location fix, ShadowLocationManager gps) throws Exception {
		for (int i = 0; i < 100 && GameSide.sent("locationback").isEmpty(); i++) {
			if (fix != null) {
				// The time and the elapsed realtime are refreshed each round, so every simulated
				// fix carries the current time.
				fix.setTime(System.currentTimeMillis());
				fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
				gps.simulateLocation(fix);
			}
			// Advances the main looper's clock by half a second so that delayed main-thread work
			// can run. The 100 rounds bound the wait to about 10 seconds of real sleep.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(100);
		}
		// Exactly one answer is required, so a duplicate already sent by this point fails the
		// test.
		assertEquals(1, GameSide.sent("locationback").size());
	}
}
