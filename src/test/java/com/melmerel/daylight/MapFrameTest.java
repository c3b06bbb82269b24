/*
 * Renders frames through the app and reads them from DeviceSurfaceView's last posted bitmap to
 * check which map layers appear, then checks the info card's sun-time rows by rendering
 * SunInfoRenderer directly. Colours match within 16 on each channel. nextFrame runs 600 before
 * reading, so settings changed just before it are expected in the frame, and it fails if nothing
 * was posted yet.
 */
package com.melmerel.daylight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.util.Arrays;
import java.util.TimeZone;

import app.core.DaylightSettings;
import app.core.SunInfoRenderer;
import app.location.DateTime;
import app.location.Location2;
import app.location.SunModel;

/** At hdpi the base map is decoded whole, so the frame shows it unscaled. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+hdpi")
public class MapFrameTest extends AppHost {
	/**
	 * This is the map's day colour; the twilight and night shades below are derived from it.
	 */
	private static final int BASE = Color.rgb(0x3C, 0x8D, 0x2F);

	private static boolean near(int pixel, int color) {
		return Math.abs(Color.red(pixel) - Color.red(color)) <= 16
				&& Math.abs(Color.green(pixel) - Color.green(color)) <= 16
				&& Math.abs(Color.blue(pixel) - Color.blue(color)) <= 16;
	}

	/** Whether the frame has the colour, or, as a thin line is drawn, its half blend with the map. */
	private static boolean shows(Bitmap frame, int color) {
		// A thin line can come out as a half blend with the map. For example, YELLOW (255, 255, 0)
		// and BASE (60, 141, 47) give (157, 198, 23).
		int blend = Color.rgb((Color.red(color) + Color.red(BASE)) / 2,
				(Color.green(color) + Color.green(BASE)) / 2, (Color.blue(color) + Color.blue(BASE)) / 2);
		for (int y = 0; y < frame.getHeight(); y++) {
			for (int x = 0; x < frame.getWidth(); x++) {
				if (near(frame.getPixel(x, y), color) || near(frame.getPixel(x, y), blend)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Each channel is scaled and truncated, which gives a darkened copy of the colour.
	 */
	private static int shade(int color, double factor) {
		return Color.rgb((int) (Color.red(color) * factor), (int) (Color.green(color) * factor),
				(int) (Color.blue(color) * factor));
	}

	private static Bitmap nextFrame(MainActivity activity) {
		run(600);
		Bitmap frame = ((DeviceSurfaceView) Shadow.extract(activity.findViewById(R.id.mapView))).getFrame();
		assertNotNull(frame);
		return frame;
	}

	private static void showAll(DaylightSettings settings, boolean on) {
		settings.setShowInfo(on);
		settings.setShowSun(on);
		settings.setShowMoon(on);
		settings.setShowCities(on);
		settings.setShowEquator(on);
		settings.setShowTropics(on);
		settings.setShowArctics(on);
	}

	@Test
	public void theRenderLoopDrawsMapShadingMarkersLinesAndInfoCard() {
		MainActivity activity = launch();
		showAll(activity.getMapSettings(), true);
		Bitmap frame = nextFrame(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		// The point is 4 px inside the top-right corner of a 125 by 205 dp card placed 10 px from
		// the bottom-left. At hdpi, density 1.5, this gives x = 10 + 187 - 4 = 193 and y = height
		// - 10 - 307 + 4.
		int cardX = 10 + (int) (125 * density) - 4;
		int cardY = frame.getHeight() - 10 - (int) (205 * density) + 4;

		assertTrue("day", shows(frame, BASE));
		// Twilight darkens the map by 68/255, a factor of about 0.733; night applies a further
		// 102/255, for about 0.733 * 0.6, or 0.44, in all.
		assertTrue("twilight", shows(frame, shade(BASE, 1 - 68 / 255.0)));
		assertTrue("night", shows(frame, shade(BASE, (1 - 68 / 255.0) * (1 - 102 / 255.0))));
		assertTrue("sun", shows(frame, Color.YELLOW));
		assertTrue("moon", shows(frame, Color.LTGRAY));
		assertTrue("location and cities", shows(frame, Color.RED));
		assertTrue("equator", shows(frame, Color.rgb(192, 192, 0)));
		assertTrue("tropics", shows(frame, Color.rgb(96, 192, 0)));
		assertTrue("arctic circles", shows(frame, Color.rgb(0, 192, 192)));
		assertTrue("info card", near(frame.getPixel(cardX, cardY), Color.WHITE));

		// With every layer off, only the shaded map may remain: no marker or line colour and no
		// white card at the sampled point.
		showAll(activity.getMapSettings(), false);
		frame = nextFrame(activity);
		assertTrue(shows(frame, BASE));
		for (int color : new int[] { Color.YELLOW, Color.LTGRAY, Color.RED, Color.rgb(192, 192, 0),
				Color.rgb(96, 192, 0), Color.rgb(0, 192, 192) }) {
			assertFalse(shows(frame, color));
		}
		assertFalse(near(frame.getPixel(cardX, cardY), Color.WHITE));
	}

	/** The card's sunrise, noon and sunset rows, for a place at latitude 20 at 06:00 UTC on 21 June. */
	private static int[] sunTimeRows(String zone, double longitude) {
		SunModel model = new SunModel();
		model.setLocation(new Location2("XX", "Test", "Place", false, TimeZone.getTimeZone(zone), 20, longitude,
				Location2.LocationSource.DEFINED));
		model.setDateTime(new DateTime(2026, 5, 21, 6, 0));
		Bitmap card = new SunInfoRenderer(model, 1).render();
		int[] rows = new int[card.getWidth() * 45];
		card.getPixels(rows, 0, card.getWidth(), 0, 159, card.getWidth(), 45);
		return rows;
	}

	@Test
	public void theInfoCardTimesKeepAHalfHourZoneOffset() {
		// At longitude 82.5 the sun is 5.5 hours ahead of Greenwich, as the clock in Kolkata is.
		int[] kolkata = sunTimeRows("Asia/Kolkata", 82.5);
		// This proves the rows are not blank white, so the equality below compares real content.
		assertTrue(Arrays.stream(kolkata).anyMatch(pixel -> !near(pixel, Color.WHITE)));
		assertArrayEquals(sunTimeRows("UTC", 0), kolkata);
	}
}
