/*
 * Renders the home-screen widget image and pushes it to the host. updateWidget turns a stored
 * Settings into DaylightSettings and draws a small map icon through MapRenderer at the stored
 * pixel size. It then rotates the image horizontally by an amount derived from the reference
 * longitude and installs it with a tap action that opens MainActivity. onUpdate redraws each
 * listed widget from its saved settings, and onAppWidgetOptionsChanged stores the new size before
 * redrawing.
 */
package com.melmerel.daylight.widget;

import logging.Log;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.melmerel.daylight.MainActivity;
import com.melmerel.daylight.MapRenderer;
import com.melmerel.daylight.R;
import com.melmerel.daylight.widget.DaylightWidgetConfigure.Settings;

import app.core.DaylightSettings;
import app.core.MapType;
import app.core.TimeReference;

import app.location.SunModel;

public class DaylightWidgetProvider extends AppWidgetProvider {

	/**
	 * One Paint shared by all draw calls; it is used here only for plain bitmap copies.
	 */
	private static final Paint paint = new Paint();


	/**
	 * Any map type other than NATURAL or TOPOGRAPHIC, including null, gets the flat icon.
	 */
	private static Bitmap loadMapIcon(Context context, MapType mapType) {
		Bitmap icon;
		if (mapType == MapType.NATURAL) {
			icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_natural_icon);
		} else if (mapType == MapType.TOPOGRAPHIC) {
			icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_topographic_icon);
		} else {
			icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_flat_icon);
		}
		return icon;
	}


	static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Settings settings) {
		Log.debug("updateAppWidget Daylight appWidgetId=" + appWidgetId + " mapType=" + settings.mapType + " size=" + settings.width + "x" + settings.height);
		DaylightSettings daylightSettings = new DaylightSettings();
		daylightSettings.setMapType(settings.mapType);
		daylightSettings.setTimeReference(settings.centerMode);
		daylightSettings.setShowSun(settings.showSun);
		daylightSettings.setShowMoon(settings.showMoon);
		daylightSettings.setShowCities(settings.showCities);
		daylightSettings.setShowInfo(false);

		// The widget renders from the icon drawables, not the full base maps that BaseMapLoader
		// decodes.
		Bitmap baseMapBitmap = loadMapIcon(context, daylightSettings.getMapType());

		SunModel model = new SunModel();
		MapRenderer mapRenderer = new MapRenderer(model);
		Bitmap renderedBitmap = mapRenderer.render(baseMapBitmap, settings.width, settings.height, daylightSettings);

		// GREENWICH and any other reference keep longitude 0. LOC also keeps 0 when no network
		// location is known or neither location permission is granted.
		double lon = 0;
		if (daylightSettings.getTimeReference() == TimeReference.SUN) {
			lon = model.getSunPosition().getLongitude();
		} else if (daylightSettings.getTimeReference() == TimeReference.LOC) {
			Location lastLocation = null;
			// Any exception from the permission checks or the location lookup is swallowed, which
			// leaves the longitude at 0.
			try {
				// Either fine or coarse permission is enough for the network provider.
				if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
					lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
			} catch (Exception e) {
			}
			if (lastLocation != null) {
				lon = lastLocation.getLongitude();
			}
		}
		// Adding 360 keeps negative longitudes positive before the modulo, and the cast truncates
		// before the modulo is taken. With width 400: lon 90 gives 400*450/360 = 500, and 500 %
		// 400 = 100. Lon -90 gives 300. Lon 0 gives 400 % 400 = 0, which skips the shift.
		int xPixels = (int) (renderedBitmap.getWidth() * (lon + 360) / 360) % renderedBitmap.getWidth(); // find the meridian, and shift to right edge
		if (xPixels != 0) {
			// RGB_565 stores no alpha channel.
			Bitmap b1 = Bitmap.createBitmap(renderedBitmap.getWidth(), renderedBitmap.getHeight(), Bitmap.Config.RGB_565);
			Canvas c = new Canvas(b1);
			// The strip left of xPixels is copied to the right edge and the rest is moved left, so
			// column xPixels becomes column 0.
			Rect srcRect1 = new Rect(0, 0, xPixels, renderedBitmap.getHeight());
			Rect dstRect1 = new Rect(renderedBitmap.getWidth() - xPixels, 0, renderedBitmap.getWidth(), renderedBitmap.getHeight());
			c.drawBitmap(renderedBitmap, srcRect1, dstRect1, paint);
			Rect srcRect2 = new Rect(xPixels, 0, renderedBitmap.getWidth(), renderedBitmap.getHeight());
			Rect dstRect2 = new Rect(0, 0, renderedBitmap.getWidth() - xPixels, renderedBitmap.getHeight());
			c.drawBitmap(renderedBitmap, srcRect2, dstRect2, paint);
			renderedBitmap = b1;
		}

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.daylight_widget);
		views.setImageViewBitmap(R.id.widgetImageView, renderedBitmap);
		Intent launchIntent = new Intent(context, MainActivity.class);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launchIntent.setClassName(context.getPackageName(), MainActivity.class.getName());
		// Current Android requires an explicit mutability flag on a PendingIntent. Every widget
		// uses request code 0 and the same intent, so they all get an equivalent PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
		views.setOnClickPendingIntent(R.id.widgetImageView, pendingIntent);
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}


	/**
	 * The reported maximum width and height, in dp, become the stored render size in pixels, and
	 * the widget is redrawn at that size.
	 */
	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		// The minimum sizes are only logged.
		int minSizeX = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
		int minSizeY = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
		int maxSizeX = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
		int maxSizeY = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
		Log.debug("onAppWidgetOptionsChanged " + minSizeX + "x" + minSizeY + " " + maxSizeX + "x" + maxSizeY);
		Settings settings = DaylightWidgetConfigure.loadSettings(context, appWidgetId);
		// The height also comes from the reported maximum, so unlike the configure default it need
		// not be half the width. For example, 320 dp at density 2.0 gives 640. A missing key reads
		// as 0, and saveSettings then skips storing the size.
		settings.width = (int) (maxSizeX * context.getResources().getDisplayMetrics().density);
		settings.height = (int) (maxSizeY * context.getResources().getDisplayMetrics().density);
		DaylightWidgetConfigure.saveSettings(context, appWidgetId, settings);
		updateWidget(context, appWidgetManager, appWidgetId, settings);
	}


	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		Log.debug("onUpdate appWidgetIds " + appWidgetIds);
		// Each id is redrawn from its own stored settings; an id that was never configured gets
		// the loadSettings defaults.
		for (int appWidgetId : appWidgetIds) {
			Settings settings = DaylightWidgetConfigure.loadSettings(context, appWidgetId);
			Log.debug("onUpdate " + appWidgetId + " " + settings.mapType);
			updateWidget(context, appWidgetManager, appWidgetId, settings);
		}
	}
}
