/*
 * Starts the app's launcher activity under Robolectric with native graphics and DeviceSurfaceView
 * as the SurfaceView shadow, after pointing the daylight.propertiesUrl system property at a
 * PropertiesServer serving stubs/properties. It lets the app run for a while, prints the title,
 * recent changes and ad description, then builds a screenshot. The screenshot is the decor view
 * drawn onto a bitmap, with the map's last posted surface frame painted over it at the map's
 * window position. That frame lives only in the shadow's holder and is read through getFrame. The
 * server is stopped in the finally block even if a step fails.
 */
package com.melmerel.daylight;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;



import hiscore.PropertiesServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric hosts the app as a launcher starts it, with the properties server
 * stand-in on a loopback port. It lets the app's clock run, then prints the window title and the
 * properties received and writes a screenshot to target/daylight.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceSurfaceView.class, qualifiers = "w640dp-h400dp")
public class Launch {

	@Test
	public void start() throws Exception {
		PropertiesServer server = PropertiesServer.start(new File("stubs/properties"));
		// Set before the activity is built, so the value is already in place while the app starts.
		System.setProperty("daylight.propertiesUrl", server.getUrl());
		try {
			// The intent and activity class come from the package manager, as a launcher would get
			// them; the cast below needs that class to be MainActivity.
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage("com.melmerel.daylight");
			MainActivity activity = (MainActivity) Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().windowFocusChanged(true).get();
			// The loop runs 120 rounds of 50 ms, about 6 seconds in all. The real sleep gives
			// other threads wall-clock time, while idleFor moves the main looper's clock forward
			// by the same 50 ms.
			for (int i = 0; i < 120; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			}
			System.out.println("Title: " + activity.getTitle());
			System.out.println("Recent changes: " + activity.getRecentChanges());
			System.out.println("Ads:\n" + activity.getAdManager().describe());

			View window = activity.getWindow().getDecorView();
			Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(screen);
			window.draw(canvas);
			View map = activity.findViewById(R.id.mapView);
			// The frame is null if the map never posted one, and the screenshot then holds only
			// the views.
			Bitmap frame = ((DeviceSurfaceView) Shadow.extract(map)).getFrame();
			if (frame != null) {
				int[] at = new int[2];
				// The frame is in the map's own coordinates, so it is drawn at the map's offset
				// within the window.
				map.getLocationInWindow(at);
				canvas.drawBitmap(frame, at[0], at[1], null);
			}
			File png = new File("target/daylight.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
