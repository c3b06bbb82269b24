/*
 * Drives MapView with made-up touch events and the zoom buttons after launch, checking offsets,
 * zoom limits, the time reference it switches to and the city a tap selects. touch builds a
 * single-pointer event, and twoFingers builds a two-finger event centred at (300, 120) with the
 * fingers spread apart by the given distance to each side. pinch chains these into a scale gesture
 * whose spread changes from one value to another.
 */
package com.melmerel.daylight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.core.TimeReference;
import app.location.Location2;

public class MapViewTest extends AppHost {

	private static MotionEvent touch(int action, float x, float y) {
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	private static MotionEvent twoFingers(long time, int action, float spread) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 300 + (i == 0 ? -spread : spread);
			coords[i].y = 120;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		return MotionEvent.obtain(0, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static void pinch(MapView map, float from, float to) {
		map.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300 - from, 120));
		// The second finger's index, 1, is packed into the action bits with
		// ACTION_POINTER_INDEX_SHIFT.
		map.dispatchTouchEvent(twoFingers(10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 20 ms apart change the spread in equal steps, from from to to.
			map.dispatchTouchEvent(twoFingers(10 + i * 20, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10));
		}
		map.dispatchTouchEvent(twoFingers(300, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to));
		map.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300 - to, 120));
	}

	@Test
	public void dragScrollsAndWrapsSideways() {
		MainActivity activity = launch();
		run(300);
		MapView map = activity.findViewById(R.id.mapView);
		int width = map.getWidth();
		int start = map.getOffsetx();
		map.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 50));
		map.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10 + width * 3 / 4, 80));
		assertEquals(TimeReference.FREE, activity.getMapSettings().getTimeReference());
		// Java's % keeps the sign of the dividend, and a positive result is moved down by one
		// width. For example, with width 600, start -100 and a drag of 450: (-100 + 450) % 600 =
		// 350, and 350 - 600 gives -250.
		int expected = (start + width * 3 / 4) % width;
		assertEquals(expected > 0 ? expected - width : expected, map.getOffsetx());
		assertTrue(map.getOffsetx() <= 0 && map.getOffsetx() > -width);
		assertEquals(0, map.getOffsety());
	}

	@Test
	public void zoomStaysWithinOneToThree() {
		MainActivity activity = launch();
		run(300);
		MapView map = activity.findViewById(R.id.mapView);
		for (int i = 0; i < 5; i++) {
			click(activity, R.id.btnZoomIn);
		}
		// Five zoom-in presses from 1 must stop at the upper limit, 3.
		assertEquals(3f, map.getZoom(), 0);
		pinch(map, 60, 240);
		assertEquals(3f, map.getZoom(), 0);
		pinch(map, 240, 60);
		assertTrue(map.getZoom() < 3f);
		// Shrinking the spread from 240 to 20, a twelfth, must clamp the zoom at the lower limit,
		// 1.
		pinch(map, 240, 20);
		assertEquals(1f, map.getZoom(), 0);
		pinch(map, 100, 200);
		// Doubling the spread from 1 must land strictly between 1.5 and 3.
		assertTrue(map.getZoom() > 1.5f && map.getZoom() < 3f);
		for (int i = 0; i < 6; i++) {
			click(activity, R.id.btnZoomOut);
		}
		assertEquals(1f, map.getZoom(), 0);
	}

	@Test
	public void zoomOutAtOneMovesTheCentreFromLocationToLongitudeZeroToTheSun() {
		MainActivity activity = launch();
		run(300);
		((MapView) activity.findViewById(R.id.mapView)).centerOnLocation(false);
		click(activity, R.id.btnZoomOut);
		assertEquals(TimeReference.GREENWICH, activity.getMapSettings().getTimeReference());
		assertEquals("Center: 0 Longitude", ShadowToast.getTextOfLatestToast());
		click(activity, R.id.btnZoomOut);
		assertEquals(TimeReference.SUN, activity.getMapSettings().getTimeReference());
		click(activity, R.id.btnZoomOut);
		assertEquals(TimeReference.LOC, activity.getMapSettings().getTimeReference());
		assertEquals("Center: London", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTapSelectsTheNearestCityWithinRange() {
		MainActivity activity = launch();
		run(300);
		MapView map = activity.findViewById(R.id.mapView);
		activity.getMapSettings().setTimeReference(TimeReference.FREE);
		map.setOffsetx(0);
		map.setOffsety(0);
		run(100);
		// With both offsets at 0, the map is taken as equirectangular: x = (longitude + 180) *
		// width / 360 and y = (90 - latitude) * height / 180, here for longitude 140.5 and
		// latitude 36.5.
		float tokyoX = (float) ((140.5 + 180) * map.getWidth() / 360);
		float tokyoY = (float) ((90 - 36.5) * map.getHeight() / 180);
		map.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, tokyoX, tokyoY));
		map.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, tokyoX, tokyoY));
		assertEquals("Tokyo", activity.getLocationSelection().getLocation().getCity());
		assertEquals(TimeReference.LOC, activity.getMapSettings().getTimeReference());

		activity.getMapSettings().setTimeReference(TimeReference.FREE);
		map.setOffsetx(0);
		map.setOffsety(0);
		// This point, at longitude -140 on the equator, is expected to have no city within range,
		// so the selection stays Tokyo.
		float pacificX = (float) ((-140 + 180) * map.getWidth() / 360);
		float pacificY = (float) (90 * map.getHeight() / 180);
		map.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, pacificX, pacificY));
		map.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, pacificX, pacificY));
		assertEquals("Tokyo", activity.getLocationSelection().getLocation().getCity());
	}

	@Test
	public void centringBeforeLayoutReturns() throws InterruptedException {
		// The view is never attached or laid out, so centring must still return. The thread is a
		// daemon, so a hang only fails the join check and cannot keep the JVM running.
		MapView map = new MapView(launch(), null);
		Thread centring = new Thread(() -> map.centerOnGreenwich(true));
		centring.setDaemon(true);
		centring.start();
		centring.join(2000);
		assertFalse(centring.isAlive());
	}
}
