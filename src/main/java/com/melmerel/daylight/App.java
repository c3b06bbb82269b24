package com.melmerel.daylight;

import android.app.Application;
import android.content.pm.PackageManager;

import logging.Log;
import x0.d_2;
import x0.e_2;
import x0.h_2;
import x0.k_2;

public class App extends Application {
	/**
	 * This is the name of android.app.Application, not of App.
	 */
	public static final String TAG = Application.class.getName();
	
	// Our application name
	public static String appName;
	public static String versionName;
	public static String storeName;

	// Google analytics
	public static d_2 analytics;
	public static k_2 tracker;
	
	/**
	 * Load the version name
	 * @return the version name
	 */
	private String readVersionName() {
	    // Looks up this package's own version name from its installed package info.
	    try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to "?" so versionName is never null after onCreate; HelpView both prints
            // it and compares change versions against it.
            return "?";                        
        }
	}
	
	/**
	 * Must run after analytics is assigned in onCreate, since it dereferences it.
	 */
	private void initTracker() {
	    Log.d("tracker init");
        // The tracker is shared through a static field; trackEvent and trackView throw if they run
        // before it is set.
        tracker = analytics.j("UA-XXXXXXXX-X");
        tracker.c(true);
        tracker.b(true);
    }
	
	/**
	 * Track application usage
	 */
	public void trackEvent(String category, String action, String label, int value) {
	    Log.d("track event " + category + "," + action + "," + label + "," + value);
	    // The event is built from category, action, label and value in one chain, then sent with
	    // h.
	    tracker.h(new e_2()
	        .e(category)
	        .d(action)
	        .f(label)
	        .g(value)
	        .a());	    
	}
	
	/**
	 * Records the screen name, then sends the version and store names as custom dimensions 1 and
	 * 2.
	 */
	public void trackView(String label) {
	    Log.d("track view " + label);
	    tracker.r(label);
        // Custom dimensions 1 and 2 carry the version and store names
        tracker.h(new h_2()
            .c(1, versionName)
            .c(2, storeName)
	        .a());     
    }
	
	/**
	 * Ask analytics to dispatch any outstanding data
	 */
	public void dispatchTracker() {
	    Log.d("tracker dispatch");
	    // Uses analytics directly, so it also requires onCreate to have run first.
	    analytics.f();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Read app name, version and store
		appName = getString(R.string.app_name);
		// versionName and storeName are read before the tracker is created, so later views report
		// both values.
		versionName = readVersionName();
		storeName = getString(R.string.store_name);
		Log.d("onCreate " + appName + " " + versionName + " " + storeName);

		// Set up Google Analytics
		analytics = d_2.h(this);
		// Configured with 300 before the tracker is created.
		analytics.l(300);
        initTracker();
	}
}
