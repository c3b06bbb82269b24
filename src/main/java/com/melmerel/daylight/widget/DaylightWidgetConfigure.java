/*
 * Configures a home-screen widget when it is placed: the user picks a map type, a centering
 * reference and three overlay toggles, and the choices are stored per widget id in the private
 * "preferences_widget" SharedPreferences. onCreate reads the widget id from the launching intent
 * and preselects the stored radio choices. The save button collects the controls into a Settings
 * object, stores it, renders the widget through DaylightWidgetProvider.updateWidget and returns
 * RESULT_OK with the same id. The provider reuses loadSettings and saveSettings, so every key has
 * the form "daylight_" plus the id plus a suffix.
 */
package com.melmerel.daylight.widget;

import logging.Log;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melmerel.daylight.App;
import com.melmerel.daylight.R;

import app.core.MapType;
import app.core.TimeReference;

public class DaylightWidgetConfigure extends Activity {

	private RadioGroup mapTypeGroup;
	private RadioGroup centerGroup;
	private CheckBox sunCheck;
	private CheckBox moonCheck;
	private CheckBox citiesCheck;

	/**
	 * Stays INVALID_APPWIDGET_ID unless the launching intent supplies an id; it keys every stored
	 * preference and the result intent.
	 */
	int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	/**
	 * A missing selection or an untagged button falls back to NATURAL and GREENWICH. A tag must be
	 * an exact enum constant name, or valueOf throws.
	 */
	View.OnClickListener saveListener = new View.OnClickListener() {
		public void onClick(View v) {
			View checkedButton = findCheckedButton(mapTypeGroup);
			Settings settings = new Settings();
			settings.mapType = MapType.NATURAL;
			if (checkedButton != null) {
				String id = (String) checkedButton.getTag();
				if (id != null) {
					settings.mapType = MapType.valueOf(id);
				}
			}
			checkedButton = findCheckedButton(centerGroup);
			settings.centerMode = TimeReference.GREENWICH;
			if (checkedButton != null) {
				String id = (String) checkedButton.getTag();
				if (id != null) {
					settings.centerMode = TimeReference.valueOf(id);
				}
			}
			settings.showSun = sunCheck.isChecked();
			settings.showMoon = moonCheck.isChecked();
			settings.showCities = citiesCheck.isChecked();
			Context context = DaylightWidgetConfigure.this;
			// The size is scaled from dp to pixels, with half as much height; for example, density
			// 2.0 gives 584x292. Saving this replaces any size the provider stored on a resize.
			settings.width = (int) (292 * context.getResources().getDisplayMetrics().density); // initial default for resizeable widget
			settings.height = settings.width / 2;

			// save setting for later
			Log.debug("save preferences for widget " + appWidgetId + "");
			saveSettings(context, appWidgetId, settings);

			// render the new bitmap
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			DaylightWidgetProvider.updateWidget(context, appWidgetManager, appWidgetId, settings);

			// Make sure we pass back the original appWidgetId
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// Returning RESULT_OK with the id replaces the RESULT_CANCELED set in onCreate, so the
			// host keeps the widget.
			setResult(RESULT_OK, resultValue);
			finish();
		}
	};


	/**
	 * Returns the first checked RadioButton among the group's direct children, or null. Children
	 * that are not RadioButtons are skipped.
	 */
	private RadioButton findCheckedButton(RadioGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View row = group.getChildAt(i);
			if (row instanceof RadioButton) {
				RadioButton b = (RadioButton) row;
				if (b.isChecked()) {
					return (RadioButton) row;
				}
			}
		}
		return null;
	}


	/**
	 * Each missing key takes a default: NATURAL, GREENWICH, sun and moon shown, cities hidden, and
	 * a density-scaled width with half that height. The map and center values are stored as enum
	 * names, so renaming a constant makes valueOf throw for widgets saved under the old name.
	 */
	static Settings loadSettings(Context context, int appWidgetId) {
		Settings settings = new Settings();
		SharedPreferences prefs = context.getSharedPreferences("preferences_widget", Context.MODE_PRIVATE);
		String preference = prefs.getString("daylight_" + appWidgetId + "_mapType", null);
		if (preference != null) {
			settings.mapType = MapType.valueOf(preference);
		} else {
			settings.mapType = MapType.NATURAL;
		}
		preference = prefs.getString("daylight_" + appWidgetId + "_centerMapOption", null);
		if (preference != null) {
			settings.centerMode = TimeReference.valueOf(preference);
		} else {
			settings.centerMode = TimeReference.GREENWICH;
		}
		settings.showSun = prefs.getBoolean("daylight_" + appWidgetId + "_showSun", true);
		settings.showMoon = prefs.getBoolean("daylight_" + appWidgetId + "_showMoon", true);
		settings.showCities = prefs.getBoolean("daylight_" + appWidgetId + "_showCities", false);
		int defaultWidth = (int) (292 * context.getResources().getDisplayMetrics().density); // initial default for resizeable widget
		settings.width = prefs.getInt("daylight_" + appWidgetId + "_mapSizeX", defaultWidth);
		settings.height = prefs.getInt("daylight_" + appWidgetId + "_mapSizeY", defaultWidth / 2);
		return settings;
	}


	/**
	 * Writes the same keys that loadSettings reads. mapType and centerMode must be non-null
	 * because name() is called on them. apply writes to disk asynchronously.
	 */
	static void saveSettings(Context context, int appWidgetId, Settings settings) {
		SharedPreferences.Editor editor = context.getSharedPreferences("preferences_widget", Context.MODE_PRIVATE).edit();
		editor.putString("daylight_" + appWidgetId + "_mapType", settings.mapType.name());
		editor.putString("daylight_" + appWidgetId + "_centerMapOption", settings.centerMode.name());
		editor.putBoolean("daylight_" + appWidgetId + "_showSun", settings.showSun);
		editor.putBoolean("daylight_" + appWidgetId + "_showMoon", settings.showMoon);
		editor.putBoolean("daylight_" + appWidgetId + "_showCities", settings.showCities);
		// A non-positive dimension leaves the stored size as it was, so loadSettings keeps
		// returning the earlier size or the default.
		if (settings.width > 0 && settings.height > 0) {
			editor.putInt("daylight_" + appWidgetId + "_mapSizeX", settings.width);
			editor.putInt("daylight_" + appWidgetId + "_mapSizeY", settings.height);
		}
		editor.apply();
	}


	/**
	 * Checks each RadioButton whose tag equals the given name and unchecks all others, so if no
	 * tag matches, nothing in the group is checked.
	 */
	private void selectTag(RadioGroup group, String tag) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View row = group.getChildAt(i);
			if (row instanceof RadioButton) {
				Object rowId = row.getTag();
				boolean selected = rowId.equals(tag);
				((RadioButton) row).setChecked(selected);
			}
		}
	}


	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Set the result to CANCELED. This will cause the widget host to cancel
		// out of the widget placement if they press the back button.
		setResult(RESULT_CANCELED);

		((App) getApplication()).trackView("/widget");

		// Set the view layout resource to use.
		setContentView(R.layout.daylight_widget_configure);

		// Bind the views and the action for the save button.
		mapTypeGroup = (RadioGroup) findViewById(R.id.widgetMapTypeRadioGroup);
		centerGroup = (RadioGroup) findViewById(R.id.widgetCenterTypeRadioGroup);
		sunCheck = (CheckBox) findViewById(R.id.widgetSunCheckBox);
		moonCheck = (CheckBox) findViewById(R.id.widgetMoonCheckBox);
		citiesCheck = (CheckBox) findViewById(R.id.widgetCitiesCheckBox);
		findViewById(R.id.widgetSaveButton).setOnClickListener(saveListener);

		// Find the widget id from the intent.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// Without this extra, the id stays invalid and the activity finishes below.
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// If this activity was started with an intent without an app widget ID, finish with an error.
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}

		// Only the radio groups are restored; the checkboxes keep their layout state, not the
		// stored flags.
		Settings settings = loadSettings(this, appWidgetId);
		selectTag(mapTypeGroup, settings.mapType.name());
		selectTag(centerGroup, settings.centerMode.name());
	}

	/**
	 * Holder passed between this activity and the provider. Width and height are in pixels.
	 */
	public static class Settings {
		MapType mapType;
		TimeReference centerMode;
		boolean showSun;
		boolean showMoon;
		boolean showCities;
		int width;
		int height;
	}
}
