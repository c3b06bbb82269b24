/*
 * Draws the widget's map image and keeps it current. updateWidget decodes a base map for the
 * chosen type, has MapRenderer add the overlays at the stored size, shifts the image sideways for
 * the centring option and sends it to the home screen through RemoteViews, with a tap opening
 * MainActivity. onUpdate repeats this for each widget id from its stored settings, while
 * onAppWidgetOptionsChanged first stores the new maximum size and then redraws. The one shared
 * state is a static Paint reused for the shift.
 */
package com.melmerel.daylight;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.RemoteViews;

import astronomy.SunModel;
import com.melmerel.daylight.DaylightWidgetConfigure.WidgetSettings;
import logging.Log;
import map.CenterOption;
import map.MapType;
import map.MapRenderOptions;

/**
 * Daylight home screen widget.
 */
public class DaylightWidgetProvider extends AppWidgetProvider {
	
	/**
	 * Shared by every widget update and used only to copy bitmap halves during the shift.
	 */
	private static Paint paint = new Paint();
	
	// Load the map bitmap
	private static Bitmap decodeMapBitmap(Context context, MapType mapType) {

        // Any map type other than NATURAL or TOPOGRAPHIC falls through to the countries map.
        if (mapType == MapType.NATURAL) {
	    	return BitmapFactory.decodeResource(context.getResources(), R.drawable.map_natural_500);
        }
        else if (mapType == MapType.TOPOGRAPHIC) {
	    	return BitmapFactory.decodeResource(context.getResources(), R.drawable.map_topographic_500);
        }
        else {
	    	return BitmapFactory.decodeResource(context.getResources(), R.drawable.map_countries_500);
        }
	}
    
    /**
     * Initializes the widget UI
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, WidgetSettings settings) {
    	
    	Log.debug("updateAppWidget Daylight appWidgetId=" + appWidgetId + " mapType=" + settings.mapType + 
			" size=" + settings.mapWidth + "x" + settings.mapHeight);
    	
    	// Construct the rendering options
    	MapRenderOptions options = new MapRenderOptions();
    	options.setMapType(settings.mapType);
    	options.setCenterOption(settings.centerOption);
    	options.setShowSun(settings.showSun);
    	options.setShowMoon(settings.showMoon);
    	options.setShowCities(settings.showCities);
    	options.setInteractive(false);

    	// Get bitmap
        Bitmap bitmap = decodeMapBitmap(context, options.getMapType());
		
        // Add details of the overlays
        SunModel sunModel = new SunModel();
        // The same SunModel instance is read below for the sun's longitude when centring on the
        // sun.
        MapRenderer mapRenderer = new MapRenderer(sunModel);
        Bitmap resizedBitmap = mapRenderer.render(bitmap, settings.mapWidth, settings.mapHeight, options);
        
        // Rotate map if needed
        double mapRotate = 0;
        if (options.getCenterOption() == CenterOption.SUN) {
        	mapRotate = sunModel.getSunPosition().getLongitude();
        }
        else if (options.getCenterOption() == CenterOption.LOC) {
	        // Any exception from the location lookup is swallowed; with no location found,
	        // mapRotate stays 0 and the map is not shifted.
	        Location location = null;
	        try {
		        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	        	location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	        }
	        catch (Exception e) {
	        }
        	if (location != null) {
        		mapRotate = location.getLongitude();
        	}
        }
        
        // Split map to rotate
        int xpos = (int) (resizedBitmap.getWidth() * (mapRotate + 360) / 360);
        xpos = xpos % resizedBitmap.getWidth();
        // An offset of 0 means no shift, so the rendered bitmap is used as it is.
        if (xpos != 0) {
            // The copy is built in RGB_565, which has no alpha channel.
            Bitmap newBitmap = Bitmap.createBitmap(resizedBitmap.getWidth(), resizedBitmap.getHeight(),  Bitmap.Config.RGB_565);
	        Canvas comboCanvas = new Canvas (newBitmap);
	        Rect f1L = new Rect(0, 0, xpos, resizedBitmap.getHeight());
	        Rect f1R = new Rect(resizedBitmap.getWidth() - xpos, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight());
	        Rect f2L = new Rect(xpos, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight());
	        Rect f2R = new Rect(0, 0, resizedBitmap.getWidth() - xpos, resizedBitmap.getHeight());
	        // With width 400 and xpos 100, columns 0 to 100 are drawn at 300 to 400 and the next
	        // line draws columns 100 to 400 at 0 to 300, so column xpos becomes the left edge.
	        comboCanvas.drawBitmap(resizedBitmap, f1L, f1R, paint);
	        comboCanvas.drawBitmap(resizedBitmap, f2L, f2R, paint);
	        resizedBitmap = newBitmap;
        }

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        views.setImageViewBitmap(R.id.MapImageView, resizedBitmap);

        // Create an intent to launch the activity when clicked
        Intent launchIntent=new Intent(context, MainActivity.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Sets the component from the package name, replacing the class given in the constructor.
		launchIntent.setClassName(context.getPackageName(), context.getPackageName() + ".MainActivity");
        // Request code 0 with the same intent gives every widget an equivalent PendingIntent;
        // FLAG_IMMUTABLE stops the receiver from altering it.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.MapImageView, pendingIntent);
        
        // Update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);

    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        // Get the upper bounds for the new size - this is the largest the widget can be
    	int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
    	int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
    	int maxWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
    	int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

    	// The minimum sizes are only logged; only the maximum sizes change the settings.
    	Log.debug("onAppWidgetOptionsChanged " + minWidth + "x" + minHeight + " " + maxWidth + "x" + maxHeight);
    	
    	// Load existing settings and update with new size
    	WidgetSettings settings = DaylightWidgetConfigure.loadSettings(context, appWidgetId);
    	// The largest size the launcher allows, in dp, is used in pixels, so the map bitmap fills
    	// the widget at its biggest layout.
    	settings.mapWidth = (int) (maxWidth * context.getResources().getDisplayMetrics().density);
		// If the bundle lacks these keys, getInt yields 0; saveSettings then skips storing the
		// size, but updateWidget still receives the zero values. For example, 320 dp at density
		// 2.0 gives 640 px.
		settings.mapHeight = (int) (maxHeight * context.getResources().getDisplayMetrics().density);

		// Update preferences
		DaylightWidgetConfigure.saveSettings(context, appWidgetId, settings);

		// Update the widget
		updateWidget(context, appWidgetManager, appWidgetId, settings);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        
    	super.onUpdate(context, appWidgetManager, appWidgetIds);
    	
        // Update each of the widgets with its saved settings
        for (int i=0; i<appWidgetIds.length; i++) {
            
        	// Each id is drawn from its own stored settings, and an id with nothing stored gets
        	// the load defaults.
        	int appWidgetId = appWidgetIds[i];
        	
        	// Get settings for widget
        	WidgetSettings settings = DaylightWidgetConfigure.loadSettings(context, appWidgetId);
        	
        	Log.debug("onUpdate " + appWidgetId + " " + settings.mapType);
            updateWidget(context, appWidgetManager, appWidgetId, settings);
        }
    }

}
