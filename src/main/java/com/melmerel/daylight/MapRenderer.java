/*
 * Draws a world map with night and twilight shading into a reusable output bitmap. render caps the
 * size at the background's size, then updateCache compares settings and SunModel values with the
 * cached ones and recycles stale layers. Missing layers are then rebuilt and drawn onto the
 * output. The main layer holds the background, latitude lines, the selected location's crosshair
 * and location dots. The sun layer holds the shading plus the sun and moon markers.
 */
package com.melmerel.daylight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.core.DaylightSettings;
import app.location.Location2;
import app.location.SunCalc;
import app.location.SunModel;

import logging.Log;

import java.util.List;

/**
 * Renders world maps, highlighting the regions with sunlight.
 * This class does not render any text.
 */
public class MapRenderer {
	private static final int COLOR_YELLOW = Color.rgb(192,192,0);
	private static final int COLOR_GREEN = Color.rgb(96,192,0);
	private static final int COLOR_CYAN = Color.rgb(0,192,192);
	
	private Paint linePaint = new Paint();
	/**
	 * shadePaint marks night and glowPaint marks twilight; both are translucent black, so areas
	 * covered by both passes come out darker.
	 */
	private Paint shadePaint = new Paint();	
	private Paint glowPaint = new Paint();
	private Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private SunModel model;
	/**
	 * Cached layers and the background they were built from; each one is recycled before it is
	 * replaced.
	 */
	private Bitmap mainMap, sunMap, backgroundMap, outputBitmap;
	private Canvas outputCanvas;
	private int width, height;
	private boolean showSelectedLocation;
	private boolean showSun, showMoon, showLocations;
	private boolean showEquator, showTropics, showPolarCircles;
	private double altitudeLimit, tilt, offset;
	private long lastUpdateTime;
	private Location2 selectedLocation;
	
	public MapRenderer(SunModel model) {
		this.model = model;
		shadePaint.setColor(Color.argb(96, 0, 0, 0));
		glowPaint.setColor(Color.argb(64, 0, 0, 0));
	}
	
	/**
	 * Recycles only the layers each change affects. A size or background change drops the main
	 * layer, and a size change also drops the output. Display toggles drop whichever layer shows
	 * them, and time and sun-related model changes drop the sun layer. Once a different background
	 * is supplied, the previous one is recycled here, so callers must not reuse it after swapping.
	 */
	private void updateCache(Bitmap backgroundBitmap, int requestedWidth, int requestedHeight, DaylightSettings settings) {
		if (requestedWidth != width || requestedHeight != height) {
			if (outputBitmap != null) {
				outputBitmap.recycle();
			}
			outputBitmap = null;
			outputCanvas = null;
			recycleMainMap();
			recycleSunMap();
			width = requestedWidth;
			height = requestedHeight;
		}
		if (backgroundBitmap != backgroundMap) {
			if (backgroundMap != null) {
				backgroundMap.recycle();
			}
			recycleMainMap();
			backgroundMap = backgroundBitmap;
		}
		// The info setting also turns on the selected-location lines.
		if (settings.isShowInfo() != showSelectedLocation || settings.isShowCities() != showLocations) {
			recycleMainMap();
			showSelectedLocation = settings.isShowInfo();
			showLocations = settings.isShowCities();
		}
		if (settings.isShowEquator() != showEquator || settings.isShowTropics() != showTropics || settings.isShowArctics() != showPolarCircles) {
			recycleMainMap();
			showEquator = settings.isShowEquator();
			showTropics = settings.isShowTropics();
			showPolarCircles = settings.isShowArctics();
		}
		if (selectedLocation != model.getLocation()) {
			recycleMainMap();
			selectedLocation = model.getLocation();
		}
		// The shading is rebuilt once model time has moved more than 60 000 ms either way; the
		// comparison uses the absolute difference, so moving the clock back also triggers it.
		if (Math.abs(model.getDateTime().getTime() - lastUpdateTime) > 60000L) {
			recycleSunMap();
			lastUpdateTime = model.getDateTime().getTime();
		}
		if (showSun != settings.isShowSun() || showMoon != settings.isShowMoon()) {
			recycleSunMap();
			showSun = settings.isShowSun();
			showMoon = settings.isShowMoon();
		}
		if (altitudeLimit != model.getTwilightAngle()) {
			recycleSunMap();
			altitudeLimit = model.getTwilightAngle();
		}
		// The latitude lines are placed from the obliquity, so the main layer is dropped only when
		// at least one of those lines is shown.
		if (tilt != model.getObliquity() || offset != model.getHorizonAngle()) {
			recycleSunMap();
			if (showEquator || showTropics || showPolarCircles) {
				recycleMainMap();
			}
			tilt = model.getObliquity();
			offset = model.getHorizonAngle();
		}
	}
	
	private Bitmap renderMainMap() {
		Log.info("createMainMap "+width+"x"+height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		if (backgroundMap != null) {
			Rect rect = new Rect(0,0,width,height);
			canvas.drawBitmap(backgroundMap, null, rect, linePaint);
		}
		if (showPolarCircles) {
			linePaint.setColor(COLOR_CYAN);
			// Polar circles lie at 90 minus the obliquity, north and south. With obliquity 23.44
			// and height 180, they land at y = 23 and y = 157.
			canvas.drawLine(0.0f, latitudeToY(90.0 - model.getObliquity(),height), width, latitudeToY(90.0 - model.getObliquity(),height), linePaint);
			canvas.drawLine(0.0f, latitudeToY(-90.0 + model.getObliquity(),height), width, latitudeToY(-90.0 + model.getObliquity(),height), linePaint);
		}
		if (showTropics) {
			linePaint.setColor(COLOR_GREEN);
			canvas.drawLine(0.0f, latitudeToY(model.getObliquity(),height), width, latitudeToY(model.getObliquity(),height), linePaint);
			canvas.drawLine(0.0f, latitudeToY(-model.getObliquity(),height), width, latitudeToY(-model.getObliquity(),height), linePaint);
		}
		if (showEquator) {
			linePaint.setColor(COLOR_YELLOW);
			canvas.drawLine(0.0f, latitudeToY(0.0,height), width, latitudeToY(0.0,height), linePaint);
		}
		if (showSelectedLocation) {
			Location2 location = model.getLocation();
			if (location != null) {
				double latitude = location.getCoordinates().getLatitude();
				double longitude = location.getCoordinates().getLongitude();
				linePaint.setColor(Color.RED);
				canvas.drawLine(0.0f, latitudeToY(latitude,height), width, latitudeToY(latitude,height), linePaint);
				canvas.drawLine(longitudeToX(longitude,width), 0.0f, longitudeToX(longitude,width), height, linePaint);
			}
		}
		if (showLocations) {
			// Dot size is one pixel per 360 px of width, clamped to the range 1 to 3; width 720
			// gives 2, and width 2000 gives 3.
			final float pointRadius = Math.max(1.0f,Math.min(3.0f,width / 360.0f));
			pointPaint.setColor(Color.RED);
			pointPaint.setStrokeWidth(pointRadius);
			List<Location2> locations = Location2.getAllLocations();
			for (Location2 location : locations) {
				double longitude = location.getCoordinates().getLongitude();
				double latitude = location.getCoordinates().getLatitude();
				canvas.drawPoint(longitudeToX(longitude,width), latitudeToY(latitude,height), pointPaint);
			}
			pointPaint.setStrokeWidth(0.0f);
		}
		return bitmap;
	}
	
	private Bitmap renderSunMap(int width, int height) {
		Log.info("createSunMap "+width+"x"+height);
		// ARGB_4444 keeps an alpha channel, so the translucent shading shows the main layer
		// beneath it when composited.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		
		// Shade the dark part of each row, twilight first, then night
		for (int y=0; y<height; y++) {
			double latitude = pixelToLatitude(y, height);
			// Pass 0 draws twilight with glowPaint, using an offset combined from the horizon and
			// twilight angles. Pass 1 draws night with shadePaint, using the horizon angle alone.
			for (int i=0;i<2;i++) {
				final double twilightOffset;
				Paint paint;
				if (i == 0) {
					paint = glowPaint;
					if (model.getHorizonAngle() > -1) {
						twilightOffset = Math.min(model.getHorizonAngle(), model.getTwilightAngle());
					} else {
						twilightOffset = model.getHorizonAngle() + model.getTwilightAngle();
					}
				} else {
					paint = shadePaint;
					twilightOffset = model.getHorizonAngle();
				}
				double offsetHours = SunCalc.getSunHourOffset(model.getDateTime(), latitude, model.getObliquity(), twilightOffset);
				if (offsetHours > 0.0001 && offsetHours < 23.9999) {
					double longitude = model.getSunPosition().getLongitude();
					// offsetHours is used as the row's sunlit span and spread evenly around the
					// sun's longitude at 7.5 degrees per hour on each side. For example, 12 hours
					// gives ±90 degrees.
					double longitudeOffset = 180.0 * offsetHours / 24.0;
					int x1 = longitudeToX(SunCalc.wrapLongitude(longitude - longitudeOffset), width);
					int x2 = longitudeToX(SunCalc.wrapLongitude(model.getSunPosition().getLongitude() + longitudeOffset), width);
					// When x1 > x2, the lit span wraps across the map edge, so the dark part is
					// the middle segment; otherwise darkness covers both edges. Values near 0
					// shade the whole row, and values near 24 leave it unshaded.
					if (x1 > x2) {
						canvas.drawLine(x1, y, x2, y, paint);
					} else {
						canvas.drawLine(0, y, x1, y, paint);
						canvas.drawLine(x2, y, width, y, paint);
					}
				} else if (offsetHours <= 0.0001) {
					canvas.drawLine(0, y, width, y, paint);
				}
			}
		}
		if (showMoon) {
			int y1 = latitudeToY(model.getMoonPosition().getLatitude(),height);
			int x1 = longitudeToX(model.getMoonPosition().getLongitude(),width);
			// This is integer division before widening, so width 720 gives radius 8 and any width
			// below 90 gives 0.
			float r1 = width / 90;
			drawGreyMarker(canvas,x1,y1,r1);
			// A marker within one radius of an edge is drawn again, shifted by the width, so it
			// shows on both sides of the seam.
			if (x1 > canvas.getWidth() - r1) drawGreyMarker(canvas,x1 - canvas.getWidth(),y1,r1);
			else if (x1 < r1) drawGreyMarker(canvas,x1 + canvas.getWidth(), y1, r1);
		}
		if (showSun) {
			int y2 = latitudeToY(model.getSunPosition().getLatitude(),height);
			int x2 = longitudeToX(model.getSunPosition().getLongitude(),width);
			float r2 = width / 90;
			drawYellowMarker(canvas,x2,y2,r2);
			if (x2 > canvas.getWidth() - r2) drawYellowMarker(canvas,x2 - canvas.getWidth(),y2,r2);
			else if (x2 < r2) drawYellowMarker(canvas,x2 + canvas.getWidth(), y2, r2);
		}
		return bitmap;
	}
	
	private void recycleMainMap() {
		if (mainMap != null) {
			mainMap.recycle();
		}
		mainMap = null;
		System.gc();
	}
	
	private void recycleSunMap() {
		if (sunMap != null) {
			sunMap.recycle();
		}
		sunMap = null;
		System.gc();
	}
	
	private void drawMarker(Canvas canvas, int cx, int cy, float r, int color) {
		pointPaint.setColor(color);
		pointPaint.setStyle(Paint.Style.FILL);
		// Fills the circle, then outlines it in black with the same paint, which leaves pointPaint
		// in STROKE style.
		canvas.drawOval(new RectF(cx-r,cy-r,cx+r,cy+r), pointPaint);
		pointPaint.setColor(Color.BLACK);
		pointPaint.setStyle(Paint.Style.STROKE);
		canvas.drawOval(new RectF(cx-r,cy-r,cx+r,cy+r), pointPaint);
	}
	
	private void drawGreyMarker(Canvas canvas, int x, int y, float r) {
		drawMarker(canvas,x,y,r,Color.LTGRAY);
	}
	
	private void drawYellowMarker(Canvas canvas, int x, int y, float r) {
		drawMarker(canvas,x,y,r,Color.YELLOW);
	}
	
	/**
	 * Returns the latitude at the centre of the pixel row; with height 180, y = 0 gives 89.5 and y
	 * = 179 gives -89.5.
	 */
	double pixelToLatitude(int y, int height) {
		return 90.0 - ((y + 0.5) * (180.0 / height));
	}
	
	double pixelToLongitude(int x, int width) {
		return ((x + 0.5) * (360.0 / width)) - 180.0;
	}
	
	/**
	 * backgroundBitmap must not be null, since its size caps the request. Returns the shared
	 * output bitmap, which the next call overwrites, or null if it could not be allocated. A layer
	 * that hits OutOfMemoryError is skipped and retried on the next call.
	 */
	public Bitmap render(Bitmap backgroundBitmap, int requestedWidth, int requestedHeight, DaylightSettings settings) {
		updateCache(backgroundBitmap, Math.min(backgroundBitmap.getWidth(), requestedWidth), Math.min(backgroundBitmap.getHeight(), requestedHeight), settings);
		if (outputBitmap == null) {
			try {
				outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				outputCanvas = new Canvas(outputBitmap);
			} catch (OutOfMemoryError e) {
				Log.warn(e, "Out Of Memory");
			}
		}
		if (mainMap == null) {
			try {
				mainMap = renderMainMap();
			} catch (OutOfMemoryError e) {
				Log.warn(e, "Out Of Memory");
			}
		}
		if (outputCanvas != null && mainMap != null) {
			outputCanvas.drawBitmap(mainMap, 0.0f, 0.0f, linePaint);
		}
		if (sunMap == null) {
			try {
				sunMap = renderSunMap(width,height);
			} catch (OutOfMemoryError e) {
				Log.warn(e, "Out Of Memory");
			}
		}
		if (outputCanvas != null && sunMap != null) {
			outputCanvas.drawBitmap(sunMap, 0.0f, 0.0f, linePaint);
		}
		return outputBitmap;
	}
	
	int latitudeToY(double latitude, int height) {
		// Latitude 90 maps to y 0 and -90 maps to height, with no half-pixel offset, unlike
		// pixelToLatitude.
		return (int) Math.round((90.0 - latitude) * (height / 180.0));
	}
	
	int longitudeToX(double longitude, int width) {
		// Longitude -180 maps to 0 and 180 maps to width, one past the last column; with width
		// 720, 0 degrees lands at x 360.
		return (int) Math.round((longitude + 180.0) * (width / 360.0));
	}
}
