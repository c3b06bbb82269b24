/*
 * Checks MainActivity's start-up, phone-location handling, menu items, Back key and full-screen
 * switching. The app's preferences, custom_locations file, granted permissions and Robolectric's
 * location manager are set up before launch(). saveCity writes the locationCountry and
 * locationCity keys to the "preferences" shared preferences, and fix builds a network-provider
 * Location stamped with the current time.
 */
package com.melmerel.daylight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.core.TimeReference;
import app.location.Location2;

public class MainActivityTest extends AppHost {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * commit writes synchronously, so the keys are stored before the activity that reads them is
	 * launched.
	 */
	private static void saveCity(String country, String city) {
		app().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
				.putString("locationCountry", country).putString("locationCity", city).commit();
	}

	private static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void startLoadsLocationsShowsTheMapAndNamesTheSavedCity() throws Exception {
		try (OutputStream out = app().openFileOutput("custom_locations", Context.MODE_PRIVATE)) {
			// One user location is written in the file's comma-separated form; the test then
			// expects to find Bach with source USER, so the file must be loaded at start.
			out.write("NZ,New Zealand,Bach,1,Pacific/Auckland,-41.0,175.0\n".getBytes());
		}
		saveCity("France", "Paris");
		// Coarse location is granted but no fix is set, so the saved Paris is expected to be the
		// selection.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);

		MainActivity activity = launch();
		assertNotNull(activity.findViewById(R.id.mainView));
		assertNotNull(activity.findViewById(R.id.mapView));
		assertEquals("Paris", activity.getLocationSelection().getLocation().getCity());
		assertEquals(Location2.LocationSource.USER, Location2.findLocation("New Zealand", "Bach").getSource());
		assertNotNull(Location2.findLocation("Japan", "Tokyo"));
		// The title is polled because it is expected to take the form "Daylight - Paris - " only
		// after start-up.
		until(() -> activity.getTitle().toString().startsWith("Daylight - Paris - "));
	}

	@Test
	public void aFixBecomesThePhoneLocation() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// The last known fix is set before launch, so the activity can use it at start as the
		// CURRENT location.
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(10.5, 20.5));

		MainActivity activity = launch();
		Location2 phone = activity.getLocationSelection().getLocation();
		assertEquals(Location2.LocationSource.CURRENT, phone.getSource());
		assertEquals(10.5, phone.getCoordinates().getLatitude(), 0);

		// A later fix must update the same Location2 object the selection already holds, and must
		// not add a second CURRENT entry.
		activity.onLocationChanged(fix(-5, 30));
		assertEquals(-5, phone.getCoordinates().getLatitude(), 0);
		assertEquals(30, phone.getCoordinates().getLongitude(), 0);
		assertEquals(1, Location2.listBySource(Location2.LocationSource.CURRENT).size());

		// Closing the activity must unregister every location listener.
		close();
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void withThePermissionDeniedTheSavedCityIsUsed() {
		saveCity("Japan", "Tokyo");
		MainActivity activity = launch();
		// Before any permission result, London is selected; a denied result then falls back to the
		// saved city, Tokyo, with time reference LOC.
		assertEquals("London", activity.getLocationSelection().getLocation().getCity());
		activity.onRequestPermissionsResult(101, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("Tokyo", activity.getLocationSelection().getLocation().getCity());
		assertEquals(TimeReference.LOC, activity.getMapSettings().getTimeReference());
	}

	@Test
	public void menuItemsOpenPanelsAndPagesResetAndExit() {
		MainActivity activity = launch();
		ViewGroup panel = activity.findViewById(R.id.panel);
		// Menu positions are 0 help, 1 options, 2 more, 3 website, 4 reset and 5 exit; the first
		// three each put their view as the panel's first child.
		shadowOf(activity).clickMenuItem(0);
		assertTrue(panel.getChildAt(0) instanceof HelpView);
		shadowOf(activity).clickMenuItem(1);
		assertTrue(panel.getChildAt(0) instanceof OptionsView);
		shadowOf(activity).clickMenuItem(2);
		assertTrue(panel.getChildAt(0) instanceof MoreView);
		assertEquals(View.VISIBLE, panel.getVisibility());

		// A browser handling https VIEW intents is installed, so the website item has an activity
		// to start, and nextStarted returns that intent.
		install("com.example.browser", "com.example.browser.Browser", Intent.ACTION_VIEW, "https");
		shadowOf(activity).clickMenuItem(3);
		Intent page = nextStarted(activity);
		assertEquals(activity.getMarketLinks().getWebsiteUri(), page.getData());

		// The step and the location are changed first, so the reset item has something to undo:
		// step 0, real time and London again.
		click(activity, R.id.moonButton);
		activity.getLocationSelection().setLocation(Location2.findLocation("Japan", "Tokyo"));
		shadowOf(activity).clickMenuItem(4);
		assertEquals(0, activity.getTimeStep(), 0);
		assertTrue(activity.isRealTime());
		assertEquals("London", activity.getLocationSelection().getLocation().getCity());

		shadowOf(activity).clickMenuItem(5);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backLeavesFullScreenThenClosesThePanel() {
		MainActivity activity = launch();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		click(activity, R.id.tilingButton);
		// Back is handled in two steps: the first leaves full screen and brings the main view
		// back, and a later one closes the open panel.
		activity.setFullScreen(true);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(activity.isFullScreen());
		assertNotNull(activity.findViewById(R.id.mainView));

		click(activity, R.id.rotationButton);
		ViewGroup panel = activity.findViewById(R.id.panel);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The 600 runs on either side of Back give the panel time to finish opening and closing
		// before its visibility is checked.
		run(600);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		run(600);
		assertEquals(View.GONE, panel.getVisibility());
		// With the panel already gone, hidePanel reports that it had nothing to hide.
		assertFalse(((MainView) activity.findViewById(R.id.mainView)).hidePanel());
	}

	@Test
	public void fullScreenKeepsZoomAndOffsetsAndATouchReturns() {
		MainActivity activity = launch();
		// One zoom-in step goes from 1 to 1.5, and full screen must carry that zoom and both
		// offsets into its new map view.
		click(activity, R.id.btnZoomIn);
		run(400);
		MapView map = activity.findViewById(R.id.mapView);
		int offsetX = map.getOffsetx();
		int offsetY = map.getOffsety();

		click(activity, R.id.resetButton);
		assertTrue(activity.isFullScreen());
		// In full screen the main view is removed and a different mapView instance is found by the
		// same id.
		assertNull(activity.findViewById(R.id.mainView));
		MapView full = activity.findViewById(R.id.mapView);
		assertEquals(1.5f, full.getZoom(), 0);
		assertEquals(offsetX, full.getOffsetx());
		assertEquals(offsetY, full.getOffsety());

		run(300);
		// A touch down on the full-screen map returns to the normal layout with the zoom kept.
		full.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		assertFalse(activity.isFullScreen());
		assertNotNull(activity.findViewById(R.id.mainView));
		assertEquals(1.5f, ((MapView) activity.findViewById(R.id.mapView)).getZoom(), 0);
	}
}
