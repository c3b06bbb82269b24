/*
 * Loads and saves the global Location2 registry on background AsyncTasks. Loading reads the
 * built-in DEFINED locations from the raw resource "location", then the USER locations from the
 * private file "custom_locations", and finally calls the listener on the main thread. Saving
 * writes the current USER locations back to that file.
 */
package com.melmerel.daylight;

import android.content.Context;
import android.os.AsyncTask;

import app.location.Location2;
import app.location.Location2.LocationSource;
import app.location.LocationReader;
import app.location.LocationWriter;

import logging.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class LocationStore {
	public interface LoadListener {
		void onLoaded();
	}
	
	private Context context;
	
	public LocationStore(Context context) {
		this.context = context;
	}
	
	/**
	 * Each call starts a new task; synchronized covers only starting it, while the reading runs
	 * later on the task's worker thread.
	 */
	public synchronized void load(LoadListener listener) {
		LocationLoaderTask task = new LocationLoaderTask(listener);
		task.execute();
	}
	
	public synchronized void save() {
		LocationSaverTask task = new LocationSaverTask();
		task.execute();
	}
	
	private Context getContext() { return context; }
	
	public class LocationLoaderTask extends AsyncTask<Void, Void, Void> {
		private LoadListener listener;
		
		public LocationLoaderTask(LoadListener listener) {
			this.listener = listener;
		}
		
		protected Void loadLocations(Void[] params) {
			Log.info("LocationLoaderAsyncTask - doInBackground");
			try {
				final LocationReader reader = new LocationReader(LocationSource.DEFINED);
				// getIdentifier returns 0 when no raw resource named "location" exists. That case
				// becomes an IOException, so it is logged like any other read failure.
				final int resId = getContext().getResources().getIdentifier("location", "raw", getContext().getPackageName());
				if (resId != 0) {
					reader.readLocations(getContext().getResources().openRawResource(resId));
				} else {
					throw new IOException("Can't find location resource");
				}
			} catch (Exception e) {
				Log.error("Error reading location data",e);
			}
			// A failure while reading the defined data is logged and does not stop the user file
			// from being read.
			try {
				LocationReader reader = new LocationReader(LocationSource.USER);
				reader.readLocations(getContext().openFileInput("custom_locations"));
			} catch (FileNotFoundException e) {
				// Do nothing. The file only exists once user locations have been saved.
			} catch (Exception e) {
				Log.error("Error reading custom location data",e);
			}
			return null;
		}
		
		protected void notifyLoaded(Void result) {
			// This runs from onPostExecute on the main thread, so the listener can touch views. It
			// is called even when both reads failed.
			listener.onLoaded();
		}
		
		protected Void doInBackground(Void... params) { return loadLocations(params); }
		protected void onPostExecute(Void result) { notifyLoaded(result); }
	}
	
	public class LocationSaverTask extends AsyncTask<Void, Void, Void> {
		protected Void saveLocations(Void[] params) {
			Log.info("LocationSaverAsyncTask - doInBackground");
			try {
				final LocationWriter writer = new LocationWriter();
				final List<Location2> locations = Location2.listBySource(LocationSource.USER);
				// MODE_PRIVATE replaces any existing file content with the current USER list.
				writer.writeLocations(getContext().openFileOutput("custom_locations", Context.MODE_PRIVATE), locations);
			} catch (Exception e) {
				Log.error("Error saving custom location data",e);
			}
			return null;
		}
		
		protected Void doInBackground(Void... params) { return saveLocations(params); }
	}
}
