package com.melmerel.daylight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Hosts the app for a test as a launcher and a device do: MainActivity from the manifest's
 * launcher intent, with a surface for the map, while the app's clock and threads run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSurfaceView.class, qualifiers = "w640dp-h480dp")
public abstract class AppHost {
	private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

	/** Points the properties fetch at a closed loopback port; a test of the fetch points it elsewhere. */
	@Before
	public void noPropertiesServer() {
		System.setProperty("daylight.propertiesUrl", "http://127.0.0.1:1/");
	}

	/**
	 * Starts MainActivity and waits until its locations are loaded and one chosen, and until the
	 * billing connection has answered and the main view is rebuilt.
	 */
	protected MainActivity launch() {
		// DialogHelper holds dialogs statically; clearing them keeps one test's dialogs out of the
		// next.
		DialogHelper.setInfoDialog(null);
		DialogHelper.setDebugDialog(null);
		DialogHelper.setEditLocationDialog(null);
		DialogHelper.setUserLocationsDialog(null);
		// Started through the launcher intent, so the manifest's launcher entry is what gets run.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.melmerel.daylight");
		try {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
			started.add(controller);
			// windowFocusChanged(true) gives the focus a device gives once the window shows; setup
			// alone does not.
			MainActivity activity = (MainActivity) controller.setup().windowFocusChanged(true).get();
			until(() -> activity.getLocationSelection().getLocation() != null);
			// Waits out the billing client's bind delay plus a margin, so the connection has
			// answered.
			run(BillingClient.BIND_MILLIS + 60);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Closes the running activity, as leaving the app does, and starts it again. */
	protected MainActivity restart() {
		close();
		return launch();
	}

	@After
	public void close() {
		for (ActivityController<? extends Activity> controller : started) {
			// Each activity is taken down in lifecycle order; the run afterwards lets pending
			// posts finish.
			controller.pause().stop().destroy();
		}
		started.clear();
		run(100);
	}

	/** Lets the app's clock and threads run for about millis. */
	protected static void run(long millis) {
		// Steps of 20 ms: run(100) is 5 steps, and run(30) still takes 2.
		for (long t = 0; t < millis; t += 20) {
			step();
		}
	}

	/** Lets the app run until done holds, ten seconds at most. */
	protected static void until(BooleanSupplier done) {
		// 500 steps of 20 ms make the ten-second limit.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			step();
		}
		if (!done.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	private static void step() {
		try {
			// Real sleep lets background threads progress; the main looper's clock then moves by
			// the same 20 ms.
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Clicks the view with the id and lets the app answer. */
	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		run(40);
	}

	/** Installs an activity that handles intent, so that the app can start it. */
	protected static ComponentName install(String packageName, String className, String action, String scheme) {
		ComponentName component = new ComponentName(packageName, className);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(action);
		// Implicit intents passed to startActivity only match filters with CATEGORY_DEFAULT.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (scheme != null) {
			filter.addDataScheme(scheme);
		}
		try {
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return component;
	}

	/** The next activity that the app started, or null. */
	protected static Intent nextStarted(Activity activity) {
		// Each call takes the next intent off the list, so a second call does not repeat it.
		return shadowOf(activity).getNextStartedActivity();
	}
}
