/*
 * Draws a world map on a SurfaceView from a background render thread and lets the user drag,
 * pinch, zoom by button and tap to pick the nearest location. The thread starts in surfaceCreated
 * and ticks about every 50 ms; while the state is RUNNING it loads the base bitmap on a map-type
 * change, eases the displayed zoom and scroll offset toward their targets, re-renders the
 * projected bitmap, follows the active time reference (location, Greenwich or sun), advances the
 * model time and redraws. The map wraps horizontally: offsets stay in (-tileWidth, 0] and a second
 * copy fills the right edge. Touch and button handlers on the UI thread write the zoom and offsets
 * that the thread reads.
 */
package com.melmerel.daylight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import app.core.MapType;
import app.core.SunInfoRenderer;
import app.core.TimeReference;
import app.location.Coordinates;
import app.location.Location2;
import logging.Log;

import java.text.DecimalFormat;

// Surface view to handle touch interaction, specifically scrolling of the image and touch to select new map location
public class MapView extends SurfaceView implements Runnable, View.OnTouchListener,
		SurfaceHolder.Callback {
	private MainActivity activity;
	private MapType mapType = null;
	/**
	 * Compared with the current thread on each tick; surfaceDestroyed nulls it and surfaceCreated
	 * replaces it, so an older loop exits on its next pass.
	 */
	private volatile Thread renderThread;
	private SurfaceHolder surfaceHolder;
	private Bitmap sourceBitmap;
	/**
	 * Renders the source bitmap at a given size and converts between pixels and longitude or
	 * latitude for a given tile size.
	 */
	private MapRenderer projection;
	private Bitmap renderedBitmap;
	private Paint bitmapPaint = new Paint();
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private SunInfoRenderer overlayRenderer;
	/**
	 * Non-null while a base map load is running, which blocks a second load from starting.
	 */
	private BaseMapLoader loadTask;

	public static final DecimalFormat zoomFormat = new DecimalFormat("#.#");
	/**
	 * Looked up by name in each constructor; if not found it stays null and centerOnGreenwich does
	 * nothing.
	 */
	private static Location2 greenwich = null;
	private float touchStartX;
	private float touchStartY;
	private long touchStartTime;
	private int dragStartOffsetX;
	private int dragStartOffsetY;
	private static enum RenderState {INIT, RUNNING, RESET};
	/**
	 * INIT draws nothing until resume or requestReset; RESET is consumed by the loop as resetView
	 * followed by RUNNING.
	 */
	private RenderState state = RenderState.INIT;
	/**
	 * zoom is the value set by pinch and buttons, kept in [1, 3]; targetZoom is the displayed zoom
	 * that animateZoom walks toward zoom by 0.1 per frame, and it drives tile sizes, scroll limits
	 * and the zoom label.
	 */
	private float zoom = 1.0F;
	private float targetZoom = zoom;
	/**
	 * offsetX/offsetY are where the tile's top-left corner is drawn (never positive after wrapping
	 * and clamping); the target fields are where it is scrolling to.
	 */
	private int offsetX;
	private int targetOffsetX;
	/**
	 * scaledWidth/Height is the size the bitmap is rendered at, from zoom; tileWidth/Height is the
	 * size it is drawn at, from targetZoom.
	 */
	private int scaledWidth;
	private int tileWidth;
	private int offsetY;
	private int targetOffsetY;
	private int scaledHeight;
	private int tileHeight;
	private float density;
	private ScaleGestureDetector scaleDetector;
	private long lastFrameTime;
	private long frameTime;

	@SuppressLint("NewApi")
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (MainActivity) context;
		MapView.greenwich = Location2.findLocation("UK", "Greenwich");
		Log.d("Created MapView");
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		density = displayMetrics.density;
		overlayRenderer = new SunInfoRenderer(activity.getLocationSelection(),
				density);
		projection = new MapRenderer(activity.getLocationSelection());
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(14 * density);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.setOnTouchListener(this);
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoom = zoom * detector.getScaleFactor();
						clampZoom();
						return true;
					}
				});

	}

	/**
	 * Example: a 1000 x 600 view with zoom 2 and targetZoom 1.5 renders at 2000 x 1200 but draws
	 * 1500 x 900 tiles, so drawMap scales the bitmap until the zoom animation catches up.
	 */
	private void updateSizes() {
		scaledWidth = (int) (zoom * getWidth());
		scaledHeight = (int) (zoom * getHeight());
		tileWidth = (int) (targetZoom * getWidth());
		tileHeight = (int) (targetZoom * getHeight());
	}

	/**
	 * Records the reference the loop will follow, then normalises the target: x wraps into
	 * (-tileWidth, 0] and y is clamped to [minY, 0], which keeps the tile's bottom at or below the
	 * view's bottom. Example: tileWidth 1000 turns x 250 into -750 and x -1200 into -200;
	 * tileHeight 1200 at targetZoom 2 gives minY -600. Immediate moves the drawn offset too;
	 * otherwise animateScroll eases toward the target.
	 */
	private void scrollTo(boolean immediate, TimeReference reference, int x,
			int y) {
		activity.getMapSettings().setTimeReference(reference);
		targetOffsetX = x;
		targetOffsetY = y;
		int minY = -(int) (tileHeight * (1 - 1.0F / targetZoom));
		// The tileWidth > 0 checks keep these loops from spinning forever before the first size
		// update.
		while (tileWidth > 0 && targetOffsetX <= -tileWidth) {
			targetOffsetX += tileWidth;
		}
		while (tileWidth > 0 && targetOffsetX > 0) {
			targetOffsetX -= tileWidth;
		}
		if (targetOffsetY > 0)
			targetOffsetY = 0;
		else if (targetOffsetY < minY)
			targetOffsetY = minY;
		if (immediate) {
			offsetX = targetOffsetX;
			offsetY = targetOffsetY;
		}
	}

	/**
	 * Re-projects the whole source bitmap every frame at the render size; renderedBitmap stays as
	 * it was while the view has no width or the base map is still loading.
	 */
	private void rebuildBitmap() {
		if (this.getWidth() == 0) {
			Log.e("Error view size is zero");
			return;
		}
		updateSizes();
		if (sourceBitmap != null)
			renderedBitmap = projection.render(sourceBitmap, scaledWidth,
					scaledHeight, activity.getMapSettings());
	}

	/**
	 * Blue shows wherever the map does not cover. A bitmap already at tile size is drawn as is;
	 * otherwise it is scaled into the tile rectangle.
	 */
	private void drawMap(Canvas canvas) {
		super.draw(canvas);
		canvas.drawColor(Color.BLUE);
		if (renderedBitmap != null) {
			if (renderedBitmap.getWidth() == tileWidth
					&& renderedBitmap.getHeight() == tileHeight) {
				canvas.drawBitmap(renderedBitmap, offsetX, offsetY, bitmapPaint);
				// With offsetX at or below 0, a tile ending before the right edge leaves a gap
				// that a second copy one tile to the right fills, giving the horizontal wrap.
				if (offsetX + tileWidth < this.getWidth()) {
					canvas.drawBitmap(renderedBitmap, offsetX + tileWidth,
							offsetY, bitmapPaint);
				}
			}
			else {
				if (!renderedBitmap.isRecycled()) {
					canvas.drawBitmap(renderedBitmap, null, new Rect(offsetX,
							offsetY, offsetX + tileWidth, offsetY + tileHeight),
							bitmapPaint);
					if (offsetX + tileWidth < this.getWidth()) {
						canvas.drawBitmap(renderedBitmap, null, new Rect(
								offsetX + tileWidth, offsetY, offsetX
										+ tileWidth * 2, offsetY + tileHeight),
								bitmapPaint);
					}
				}
			}
		}
		// Shows the animated zoom to one decimal, e.g. x1.5, only while zoomed in.
		if (targetZoom > 1) {
			String zoomMess = "x" + zoomFormat.format(targetZoom);
			canvas.drawText(zoomMess, 10 * density, 20 * density, textPaint);
		}
		if (activity.getMapSettings().isShowInfo()) {
			Bitmap overlay = overlayRenderer.render();
			if (overlay != null) {
				canvas.drawBitmap(overlay, 10, this.getHeight()
						- overlay.getHeight() - 10, bitmapPaint);
			}
		}
	}

	private boolean isAtTarget() {
		return (offsetX == targetOffsetX && offsetY == targetOffsetY);
	}

	/**
	 * Moves at most a sixtieth of a tile per frame on each axis, then a third of that step for x
	 * when close, then snaps. The x gap is folded the shorter way round the wrapped map. Example:
	 * tileWidth 1200 gives dx 20; offsetX -100 with target -1000 gives ox 900, folded to -300, so
	 * offsetX steps +20 a frame and wraps past 0 to the far end instead of travelling 900 pixels
	 * left.
	 */
	private void animateScroll() {
		int scrollTimeCycles = 60;
		int dx = tileWidth/scrollTimeCycles;
		int dy = tileHeight/scrollTimeCycles;
		int ox = offsetX - targetOffsetX;
		if (ox < -tileWidth / 2) {
			ox += tileWidth;
		} else if (ox > tileWidth / 2) {
			ox -= tileWidth;
		}
		int oy = offsetY - targetOffsetY;
		if (Math.abs(ox) > dx) {
			offsetX -= Math.signum(ox) * dx;
		}
		else if (Math.abs(ox) > dx/3) {
			offsetX -= Math.signum(ox) * dx/3;
		}
		else {
			offsetX = targetOffsetX;
		}
		if (Math.abs(oy) > dy) {
			offsetY -= Math.signum(oy) * dy;
		}
		else {
			offsetY = targetOffsetY;
		}
		// Same wrap and clamp rules as scrollTo, applied to the drawn offset.
		int minY = -(int) (tileHeight * (1 - 1.0F / targetZoom));
		while (tileWidth > 0 && offsetX <= -tileWidth) {
			offsetX += tileWidth;
		}
		while (tileWidth > 0 && offsetX > 0) {
			offsetX -= tileWidth;
		}
		if (offsetY > 0) {
			offsetY = 0;
		}
		else if (offsetY < minY)
			offsetY = minY;
	}

	/**
	 * Drops both zooms to 1 with no zoom animation and jumps to the selected location, which also
	 * sets the reference to LOC.
	 */
	private void resetView() {
		zoom = 1.0F;
		targetZoom = zoom;
		updateSizes();
		centerOnLocation(true);
	}

	/**
	 * Picks offsets that put the point's projected pixel at the view's center for the current tile
	 * size; scrollTo then wraps and clamps, so near the top or bottom edge the point can end up
	 * off center.
	 */
	public void centerOnGreenwich(boolean immediate) {
		if (greenwich != null) {
			Coordinates g = greenwich.getCoordinates();
			int x = -projection.longitudeToX(g.getLongitude(), tileWidth)
					+ this.getWidth() / 2;
			int y = -projection.latitudeToY(g.getLatitude(), tileHeight)
					+ this.getHeight() / 2;
			scrollTo(immediate, TimeReference.GREENWICH, x, y);
		}
	}

	public void centerOnLocation(boolean immediate) {
		Location2 l = activity.getLocationSelection().getLocation();
		if (l != null) {
			Coordinates g = l.getCoordinates();
			int x = -projection.longitudeToX(g.getLongitude(), tileWidth)
					+ this.getWidth() / 2;
			int y = -projection.latitudeToY(g.getLatitude(), tileHeight)
					+ this.getHeight() / 2;
			scrollTo(immediate, TimeReference.LOC, x, y);
		}
	}

	public int getOffsetx() {
		return offsetX;
	}

	public int getOffsety() {
		return offsetY;
	}

	public float getZoom() {
		return zoom;
	}

	public void centerOnSun(boolean immediate) {
		Coordinates g = activity.getLocationSelection().getSunPosition();
		int x = -projection.longitudeToX(g.getLongitude(), tileWidth)
				+ this.getWidth() / 2;
		int y = -projection.latitudeToY(g.getLatitude(), tileHeight)
				+ this.getHeight() / 2;
		scrollTo(immediate, TimeReference.SUN, x, y);
	}

	/**
	 * Loads only when the selected map type differs from the last one requested and no load is
	 * running. Clearing sourceBitmap makes rebuildBitmap keep the old rendered bitmap until
	 * onBitmapLoaded supplies the new source. Because mapType starts null, the first non-null map
	 * type triggers a load.
	 */
	public void loadBitmap() {
		if (activity.getMapSettings().getMapType() != mapType && loadTask == null) {
			sourceBitmap = null;
			mapType = activity.getMapSettings().getMapType();
			loadTask = new BaseMapLoader(getContext(), new BaseMapLoader.Listener() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap) {
					sourceBitmap = bitmap;
					loadTask = null;
				}
			});
			loadTask.execute(mapType);
		}
	}

	/**
	 * Returns true while the displayed zoom is still moving. Example: zoom 2.0 and targetZoom 1.0
	 * step through 1.1, 1.2 and so on, and stop after about ten frames once within 0.05, where
	 * targetZoom snaps to zoom.
	 */
	public boolean animateZoom() {
		if (Math.abs(targetZoom - zoom) < 0.05) {
			targetZoom = zoom;
		}
		else if (targetZoom < zoom) {
			targetZoom += 0.1F;
			return true;
		}
		else if (targetZoom > zoom) {
			targetZoom -= 0.1F;
			return true;
		}
		return false;
	}

	/**
	 * Touches are ignored until the loop has sized the tiles, since the drag and tap paths take a
	 * modulo by the tile sizes. Every event goes to the pinch detector first.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (tileWidth == 0 || tileHeight == 0)
			return false;
		if (scaleDetector != null)
			scaleDetector.onTouchEvent(event);
		// Returning true on the down event keeps the later move and up events coming; any touch
		// also leaves full screen.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.setFullScreen(false);
			touchStartTime = System.currentTimeMillis();
			touchStartX = event.getX();
			touchStartY = event.getY();
			dragStartOffsetX = offsetX;
			dragStartOffsetY = offsetY;
			return true;
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Drags are skipped during a pinch. A drag sets the FREE reference, so the loop stops
			// following its center, and moves the map at once.
			if (scaleDetector != null && !scaleDetector.isInProgress()) {
				float x = event.getX() - touchStartX;
				float y = event.getY() - touchStartY;
				int newX = (int) (dragStartOffsetX + x) % tileWidth;
				int newY = (int) (dragStartOffsetY + y) % tileHeight;
				scrollTo(true, TimeReference.FREE, newX, newY);
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (activity.isFullScreen()) {
				return false;
			}
			// A release within 200 ms of the down counts as a tap and, while the info overlay is
			// shown, picks the location nearest the tapped longitude and latitude and scrolls
			// there with animation. As offsetX is at most 0, the tapped x minus offsetX is
			// non-negative and the modulo maps taps on the second tile copy back into the first.
			if (System.currentTimeMillis() - touchStartTime < 200) {
				// Selecting new location
				if (activity.getMapSettings().isShowInfo()) {
					int tx = ((int) event.getX() - offsetX) % tileWidth;
					int ty = (int) event.getY() - offsetY;
					Location2 l = Location2
							.findNearest(projection.pixelToLongitude(tx, tileWidth), projection
									.pixelToLatitude(ty, tileHeight), 6);
					if (l != null) {
						activity.getLocationSelection().setLocation(l);
						centerOnLocation(false);
					}
				}
			}
		}
		return false;
	}

	/**
	 * lockCanvas returns null when the surface is not available, and the frame is then skipped.
	 */
	public void redraw() {
		Canvas canvas = surfaceHolder.lockCanvas(null);
		if (canvas != null) {
			drawMap(canvas);
			surfaceHolder.unlockCanvasAndPost(canvas);
		}
	}

	public void requestReset() {
		state = RenderState.RESET;
	}

	/**
	 * lastFrameTime records when the current frame was due. Example: previous frame due at 1000
	 * and now 1030, so it sleeps 20 and marks 1050; at 1070 it would not sleep and would mark
	 * 1070. An interrupt during the sleep ends the loop.
	 */
	@Override
	public void run() {
		while (true) {
			frameTime = System.currentTimeMillis();
			long cycle = 50;
			long cyclesLeft = cycle - (frameTime - lastFrameTime);
			lastFrameTime = frameTime + Math.max(cyclesLeft, 0);
			if (cyclesLeft > 0)
				try {
					Thread.sleep(cyclesLeft);
				}
				catch (InterruptedException e) {
					break;
				}
			Thread currentThread = Thread.currentThread();
			if (renderThread != currentThread)
				break;
			if (state == RenderState.RESET) {
				resetView();
				state = RenderState.RUNNING;
			}
			if (state == RenderState.RUNNING) {
				loadBitmap();
				boolean zooming = animateZoom();
				boolean recenter = true;
				// Zooming from a free or Greenwich view snaps back to the selected location and so
				// switches the reference to LOC.
				if (zooming && (activity.getMapSettings().getTimeReference() == TimeReference.FREE
						|| activity.getMapSettings().getTimeReference() == TimeReference.GREENWICH)) {
					centerOnLocation(true);
				}
				rebuildBitmap();
				// Follow the reference point only when zooming or not mid-scroll
				if (!zooming && !isAtTarget())
					recenter = false;
				// Following uses an immediate move, so it is held back while an animated scroll is
				// unfinished; otherwise it would cut the scroll short.
				if (recenter) {
					if (activity.getMapSettings().getTimeReference() == TimeReference.LOC)
						centerOnLocation(recenter);
					else
						if (activity.getMapSettings().getTimeReference() == TimeReference.GREENWICH)
							centerOnGreenwich(recenter);
						else
							if (activity.getMapSettings().getTimeReference() == TimeReference.SUN)
								centerOnSun(recenter);
				}
				animateScroll();
				// In real time the model gets null each frame; otherwise its time moves forward by
				// the time step in minutes on each frame.
				if (activity.isRealTime()) {
					activity.getLocationSelection().setDateTime(null);
				}
				else {
					activity.getLocationSelection().advanceMinutes(
							activity.getTimeStep());
				}
				activity.updateTitle();
				// Drawing is skipped without window focus, though the model time still advances.
				if (hasWindowFocus()) {
					redraw();
				}
			}
		}
	}

	public void resume() {
		state = RenderState.RUNNING;
	}

	/**
	 * Setting both drawn and target offset means no scroll animation follows; setZoom likewise
	 * sets both zooms so no zoom animation runs.
	 */
	public void setOffsetx(int offsetx) {
		this.targetOffsetX = offsetx;
		this.offsetX = offsetx;
	}

	public void setOffsety(int offsety) {
		this.targetOffsetY = offsety;
		this.offsetY = offsety;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
		targetZoom = zoom;
	}

	/**
	 * Draws once right away on the calling thread so the changed surface shows content before the
	 * next tick.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d("surfaceChanged");
		redraw();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("surfaceCreated");
		renderThread = new Thread(this);
		renderThread.setPriority(Thread.MIN_PRIORITY);
		renderThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("surfaceDestroyed");
		if (renderThread != null) {
			renderThread.interrupt();
			renderThread = null;
		}
	}

	/**
	 * Keeps zoom in [1, 3]; pinch, zoomIn and zoomOut all end here.
	 */
	public void clampZoom() {
		if (zoom > 3.0F)
			zoom = 3.0F;
		if (zoom < 1.0F)
			zoom = 1.0F;
	}

	/**
	 * Adds 0.5 and rounds to one decimal: 1.23 becomes 1.7, and 2.8 becomes 3.3 before clamping to
	 * 3.
	 */
	public void zoomIn() {
		zoom = (float) Math.round((zoom + 0.5F) * 10) / 10;
		clampZoom();
	}

	/**
	 * Once both zooms have settled at 1, zoom-out cycles the center instead: location to
	 * Greenwich, Greenwich to sun, and sun or free back to the location, with a toast naming the
	 * new center. Otherwise it subtracts 0.5 and rounds to a tenth, so 1.3 becomes 0.8 and clamps
	 * to 1.
	 */
	public void zoomOut() {
		if (targetZoom == 1 && zoom == 1) {
			if (activity.getMapSettings().getTimeReference() == TimeReference.LOC) {
				centerOnGreenwich(false);
				activity.showToast("Center: 0 Longitude");
			}
			else
				if (activity.getMapSettings().getTimeReference() == TimeReference.GREENWICH) {
					centerOnSun(false);
					activity.showToast("Center: Sun");
				}
				else {
					centerOnLocation(false);
					Location2 location = activity.getLocationSelection()
							.getLocation();
					if (location != null)
						activity.showToast("Center: " + location.getCity());
					else {
						activity.showToast("Center: Current Location");
					}
				}
		}
		else {
			zoom = (float) Math.round((zoom - 0.5F) * 10) / 10;
			clampZoom();
		}
	}

}
