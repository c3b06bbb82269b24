/*
 * Decodes one of three drawable world-map bitmaps on an AsyncTask worker thread and hands the
 * result to an optional Listener on the main thread. Callers build it with a Context and a
 * listener, then execute it with a MapType. doInBackground delegates to decodeBaseMap, and
 * onPostExecute delegates to notifyListener.
 */
package com.melmerel.daylight;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import logging.Log;

import app.core.MapType;

public class BaseMapLoader extends AsyncTask<MapType, Void, Bitmap> {

	private Context context;


	public interface Listener {
		public void onBitmapLoaded(Bitmap baseMapBitmap);
	}
	private Listener listener;


	public BaseMapLoader(Context context, Listener listener) {
		this.context = context;
		this.listener = listener;
	}


	/**
	 * Only params[0] is read, so execute must be given at least one MapType. An inSampleSize of 2
	 * halves the width and height, leaving a quarter of the pixels. It applies unless the screen
	 * is xlarge or the density is above 1.25; for example, a normal screen at density 1.0 is
	 * sampled.
	 */
	protected Bitmap decodeBaseMap(MapType... params) {
		MapType mapType = params[0];
		Log.debug("Loading new base map bitmap " + mapType);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		boolean xlargeScreen = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		float densityMultiplier = context.getResources().getDisplayMetrics().density;
		if (!xlargeScreen && !(densityMultiplier > 1.25f)) {
			// not a big map, and not high res device, so reduce map size by half
			opt.inSampleSize = 2;
		}
		Bitmap baseMapBitmap;
		if (mapType == MapType.NATURAL) {
			baseMapBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_natural, opt);
		} else if (mapType == MapType.TOPOGRAPHIC) {
			baseMapBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_topographic, opt);
		} else {
			// Any other MapType, null included, gets the flat map.
			baseMapBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_flat, opt);
		}
		Log.debug("Loaded base map bitmap " + mapType + " : " + baseMapBitmap.getWidth() + "x" + baseMapBitmap.getHeight());
		return baseMapBitmap;
	}


	protected void notifyListener(Bitmap result) {
		// With no listener, the decoded bitmap is dropped.
		if (listener != null) {
			listener.onBitmapLoaded(result);
		}
	}


	@Override
	protected Bitmap doInBackground(MapType... params) {
		return decodeBaseMap(params);
	}


	@Override
	protected void onPostExecute(Bitmap result) {
		notifyListener(result);
	}

}
