package com.melmerel.daylight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The surface a device gives a SurfaceView, which Robolectric's own shadow does not: it is created
 * once the attached view is laid out and destroyed when the view is detached, and its canvas draws on a bitmap of
 * the view's size, which a test or the start reads back.
 */
@Implements(SurfaceView.class)
public class DeviceSurfaceView extends ShadowSurfaceView {
	/**
	 * The view this shadow stands in for; its size decides when the surface exists and how large
	 * each frame is.
	 */
	@RealObject
	private SurfaceView view;
	/**
	 * One holder per view, so every getHolder call returns the same callbacks and frames.
	 */
	private final Holder holder = new Holder();

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Implementation
	protected void onAttachedToWindow() {
		view.getViewTreeObserver().addOnPreDrawListener(holder);
	}

	@Implementation
	protected void onDetachedFromWindow() {
		view.getViewTreeObserver().removeOnPreDrawListener(holder);
		// Only a created surface reports destruction, so a view detached before layout never gets
		// surfaceDestroyed without surfaceCreated.
		if (holder.created) {
			holder.created = false;
			for (SurfaceHolder.Callback callback : holder.callbacks) {
				callback.surfaceDestroyed(holder);
			}
		}
	}

	/** The last frame posted, or null before the first. */
	public synchronized Bitmap getFrame() {
		// Shares the outer instance's lock with unlockCanvasAndPost, so a render thread posting
		// and a test reading do not overlap.
		return holder.posted;
	}

	private class Holder implements SurfaceHolder, ViewTreeObserver.OnPreDrawListener {
		/**
		 * Copy-on-write so a callback may add or remove callbacks while the loops here are calling
		 * them.
		 */
		final List<Callback> callbacks = new CopyOnWriteArrayList<Callback>();
		boolean created;
		private Bitmap drawing;
		private Bitmap posted;

		/** Creates the surface once the view is laid out, as a device does. */
		@Override
		public boolean onPreDraw() {
			// Creation waits for a pass with both sides above zero and happens once; each callback
			// gets surfaceCreated before its surfaceChanged.
			if (!created && view.getWidth() > 0 && view.getHeight() > 0) {
				created = true;
				for (Callback callback : callbacks) {
					callback.surfaceCreated(this);
					callback.surfaceChanged(this, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
				}
			}
			return true;
		}

		@Override
		public void addCallback(Callback callback) {
			callbacks.add(callback);
		}

		@Override
		public void removeCallback(Callback callback) {
			callbacks.remove(callback);
		}

		@Override
		public Canvas lockCanvas() {
			// Before layout there is nothing to draw on, so callers must handle a null canvas.
			if (view.getWidth() == 0 || view.getHeight() == 0) {
				return null;
			}
			// A fresh bitmap per lock, so a frame already posted is not drawn over by the next
			// one.
			drawing = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			return new Canvas(drawing);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			// The dirty rectangle is ignored; the whole surface is redrawn.
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			synchronized (DeviceSurfaceView.this) {
				// Posts the bitmap from the last lockCanvas, whatever canvas is passed.
				posted = drawing;
			}
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, view.getWidth(), view.getHeight());
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}

		@Override
		public Surface getSurface() {
			return null;
		}
	}
}
