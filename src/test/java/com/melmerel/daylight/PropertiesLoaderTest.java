/*
 * Runs the app against a local PropertiesServer reading stubs/properties, found through the
 * daylight.propertiesUrl system property, and checks that a fetch fills in recent changes and ad
 * settings, that a restart soon after does not fetch again, and that a failed fetch keeps the
 * defaults.
 */
package com.melmerel.daylight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;

import hiscore.PropertiesServer;

public class PropertiesLoaderTest extends AppHost {

	@Test
	public void aFetchAppliesThePropertiesAndTheNextWithinTwoDaysDoesNotFetch() throws Exception {
		PropertiesServer server = PropertiesServer.start(new File("stubs/properties"));
		try {
			System.setProperty("daylight.propertiesUrl", server.getUrl());
			MainActivity activity = launch();
			until(() -> activity.getRecentChanges() != null);
			assertEquals("v0.9: Twilight shading|v1.0: Home-screen widget|v1.1: Moon phases", activity.getRecentChanges());
			assertEquals(30, activity.getAdManager().getPriority(AdManager.AdType.ADMOB));
			assertEquals(70, activity.getAdManager().getPriority(AdManager.AdType.LOCAL));
			assertEquals("com.melmerel.clockinfo,com.melmerel.dateinfo,com.melmerel.quiz", activity.getAdManager().getAdSettings());

			// If this launch fetched again, the served LOCAL priority of 70 would replace the 5
			// set here within run(5000).
			MainActivity next = restart();
			next.getAdManager().parseConfig("ALL:5");
			run(5000);
			assertEquals(5, next.getAdManager().getPriority(AdManager.AdType.LOCAL));
		} finally {
			server.stop();
		}
	}

	@Test
	public void aServerErrorChangesNothing() throws Exception {
		PropertiesServer server = PropertiesServer.start(new File("stubs/properties"));
		// Stopping the server at once leaves a URL whose port no longer answers.
		server.stop();
		System.setProperty("daylight.propertiesUrl", server.getUrl());
		MainActivity activity = launch();
		run(5000);
		assertNull(activity.getRecentChanges());
		assertEquals(50, activity.getAdManager().getPriority(AdManager.AdType.LOCAL));
		assertNull(activity.getAdManager().getAdSettings());
	}
}
