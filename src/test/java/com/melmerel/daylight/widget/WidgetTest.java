/*
 * Creates a widget in Robolectric's AppWidgetManager shadow, finds and drives its configure
 * activity by resolving ACTION_APPWIDGET_CONFIGURE, then checks the saved settings and the bitmap
 * the provider puts in the widget. The bitmap is checked again after an update broadcast and after
 * an options change that resizes it. Native graphics mode is needed so drawing yields real pixels
 * that shows can search.
 */
package com.melmerel.daylight.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.melmerel.daylight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.core.MapType;
import app.core.TimeReference;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class WidgetTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final AppWidgetManager manager = AppWidgetManager.getInstance(context);

	/**
	 * The widget's root view is expected to be an ImageView holding a BitmapDrawable; another
	 * layout makes these casts fail.
	 */
	private Bitmap shown(int id) {
		return ((BitmapDrawable) ((ImageView) shadowOf(manager).getViewFor(id)).getDrawable()).getBitmap();
	}

	/**
	 * A pixel matches when red, green and blue each differ from the colour by at most 11, alpha
	 * ignored: 0xA8 against 0xA0 differs by 8 and matches. The scan stops at the first match, so a
	 * false answer costs a full pass.
	 */
	private static boolean shows(Bitmap bitmap, int color) {
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				int pixel = bitmap.getPixel(x, y);
				if (Math.abs(Color.red(pixel) - Color.red(color)) < 12 && Math.abs(Color.green(pixel) - Color.green(color)) < 12
						&& Math.abs(Color.blue(pixel) - Color.blue(color)) < 12) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void configureSavesTheChoicesAndTheProviderDrawsAndRedrawsThem() throws Exception {
		int id = shadowOf(manager).createWidget(DaylightWidgetProvider.class, R.layout.daylight_widget);
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.setPackage(context.getPackageName()).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// The configure activity's class is read from the resolved manifest entry, so the test
		// follows whichever activity handles the configure action.
		String name = context.getPackageManager().resolveActivity(configure, 0).activityInfo.name;
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), configure)
				.setup().get();
		assertTrue(((CheckBox) activity.findViewById(R.id.widgetSunCheckBox)).isChecked());
		RadioGroup maps = activity.findViewById(R.id.widgetMapTypeRadioGroup);
		maps.findViewWithTag("TOPOGRAPHIC").performClick();
		RadioGroup centres = activity.findViewById(R.id.widgetCenterTypeRadioGroup);
		centres.findViewWithTag("SUN").performClick();
		// Moon and cities are each clicked once; the saved settings read moon off and cities on,
		// so their boxes start checked and unchecked.
		activity.findViewById(R.id.widgetMoonCheckBox).performClick();
		activity.findViewById(R.id.widgetCitiesCheckBox).performClick();
		activity.findViewById(R.id.widgetSaveButton).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		DaylightWidgetConfigure.Settings settings = DaylightWidgetConfigure.loadSettings(context, id);
		assertEquals(MapType.TOPOGRAPHIC, settings.mapType);
		assertEquals(TimeReference.SUN, settings.centerMode);
		assertTrue(settings.showSun && !settings.showMoon && settings.showCities);
		Bitmap drawn = shown(id);
		// With these choices saved, two colours must appear in the drawing and two must not.
		assertTrue(shows(drawn, Color.rgb(0xA0, 0x52, 0x2D)));
		assertFalse(shows(drawn, Color.rgb(0x3C, 0x8D, 0x2F)));
		assertTrue(shows(drawn, Color.YELLOW));
		assertFalse(shows(drawn, Color.LTGRAY));

		// Idling the main looper lets the provider handle the update broadcast; assertNotSame then
		// shows it set a new bitmap rather than keeping the old one.
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName())
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(drawn, shown(id));
		assertTrue(shows(shown(id), Color.rgb(0xA0, 0x52, 0x2D)));

		// 200 by 100 dp at xhdpi, density 2, gives a 400 by 200 pixel bitmap, and the stored width
		// becomes 400 while the map type is kept.
		Bundle options = new Bundle();
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 200);
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 100);
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setClass(context, DaylightWidgetProvider.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(400, shown(id).getWidth());
		assertEquals(200, shown(id).getHeight());
		assertEquals(400, DaylightWidgetConfigure.loadSettings(context, id).width);
		assertEquals(MapType.TOPOGRAPHIC, DaylightWidgetConfigure.loadSettings(context, id).mapType);
	}
}
