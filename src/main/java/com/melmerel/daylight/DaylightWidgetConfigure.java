/*
 * Lets the user choose the map type, centring and sun, moon and city overlays for one home screen
 * widget, then stores the choices under that widget's id and draws the widget. onCreate reads the
 * widget id from the launching intent, preselects the two radio groups from the stored settings
 * and attaches the OK listener. The listener reads the controls into a WidgetSettings, stores it
 * with saveSettings, renders through DaylightWidgetProvider.updateWidget and returns the id with
 * RESULT_OK. loadSettings and saveSettings share one private preferences file whose keys are
 * "daylight_", the widget id and a field suffix, so the provider can read the same settings back
 * on later updates.
 */
package com.melmerel.daylight;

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

import logging.Log;
import map.CenterOption;
import map.MapType;

/**
 * Show configuration of daylight home screen widget.
 * This is the activity started by the launcher when the widget is being added.
 */
public class DaylightWidgetConfigure extends Activity {
	
	private RadioGroup mapRadioGroup;
	private RadioGroup centerRadioGroup;
	private CheckBox showSunBox;
	private CheckBox showMoonBox;
	private CheckBox showCitiesBox;
	
	/**
	 * Stays INVALID_APPWIDGET_ID until onCreate reads the intent extra; the OK listener saves
	 * under, and reports back, whatever id is held here.
	 */
	int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	/**
	 * OK pressed: save the chosen settings and initialise the widget
	 */
	View.OnClickListener okListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The checked button's tag must be the exact name of a MapType constant, or valueOf
			// throws; with no checked button or a null tag, NATURAL is kept.
			RadioButton chosenMapButton = findCheckedButton(mapRadioGroup);
			WidgetSettings settings = new WidgetSettings();
			settings.mapType = MapType.NATURAL;
			if (chosenMapButton != null) {
				String tagText = (String) chosenMapButton.getTag();
				if (tagText != null) {
					settings.mapType = MapType.valueOf(tagText);
				}
			}
			// Same pattern as the map group: the tag must name a CenterOption constant, and
			// GREENWICH is kept when nothing usable is checked.
			RadioButton chosenCenterButton = findCheckedButton(centerRadioGroup);
			settings.centerOption = CenterOption.GREENWICH;
			if (chosenCenterButton != null) {
				String tagText = (String) chosenCenterButton.getTag();
				if (tagText != null) {
					settings.centerOption = CenterOption.valueOf(tagText);
				}
			}
			settings.showSun = showSunBox.isChecked();
			settings.showMoon = showMoonBox.isChecked();
			settings.showCities = showCitiesBox.isChecked();
			
			// Sensible default size
			settings.mapWidth = (int) (292 * getResources().getDisplayMetrics().density);
			// Height is half the width, e.g. at density 2.0 the width is 584 px and the height 292
			// px; both are positive, so saveSettings replaces any size stored earlier for this id.
			settings.mapHeight = settings.mapWidth / 2;
			
			// Create preferences for the widget
	        Log.debug("save preferences for widget "+widgetId);
			// Stored so that onUpdate and onAppWidgetOptionsChanged can reload these choices later
			// without this activity.
			saveSettings(DaylightWidgetConfigure.this, widgetId, settings);
			
			// Initialise widget
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(DaylightWidgetConfigure.this);
    		DaylightWidgetProvider.updateWidget(DaylightWidgetConfigure.this, appWidgetManager, widgetId, settings);
			
			// Close activity
			Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // RESULT_OK carrying the widget id replaces the RESULT_CANCELED set in onCreate, so
            // the launcher keeps the widget.
            setResult(RESULT_OK, resultValue);
			finish();
		}
	};
	
	/**
	 * Returns the first checked RadioButton among the group's direct children, skipping other
	 * views; returns null for an empty group or when none is checked.
	 */
	private RadioButton findCheckedButton(RadioGroup radioGroup) {
		for (int i=0; i<radioGroup.getChildCount(); i++) {
			View child = radioGroup.getChildAt(i);
			if (child instanceof RadioButton) {
				RadioButton widget = (RadioButton) child;
				if (widget.isChecked()) {
					return widget;
				}
			}
		}
		return null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set first so that any early exit, such as the back key or an invalid id, leaves the
		// result cancelled and the launcher drops the new widget.
		setResult(RESULT_CANCELED);
		
	    ((App) getApplication()).trackView("/widget");

		setContentView(R.layout.widget_selector);
		mapRadioGroup = (RadioGroup) findViewById(R.id.widget_rg_map);
		centerRadioGroup = (RadioGroup) findViewById(R.id.widget_rg_centre);
		showSunBox = (CheckBox) findViewById(R.id.widget_cb_showSun);
		showMoonBox = (CheckBox) findViewById(R.id.widget_cb_showMoon);
		showCitiesBox = (CheckBox) findViewById(R.id.widget_cb_showCities);
		
        View okButton = findViewById(R.id.widget_button_ok);
        okButton.setOnClickListener(okListener);

	    // Find the widget id from the intent.  
	    Intent intent = getIntent();
	    Bundle extras = intent.getExtras();
	    if (extras != null) {
	        widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	    }
	    if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
	        finish();
	    }
	    
	    // With nothing stored for this id the defaults come back (NATURAL, GREENWICH); only the
	    // radio groups are preset, and the checkboxes keep the state the layout gives them.
	    WidgetSettings settings = loadSettings(this, widgetId);
	    
	    selectButtonWithTag(mapRadioGroup, settings.mapType.name());
	    selectButtonWithTag(centerRadioGroup, settings.centerOption.name());
	    
	}

	/**
	 * Load the settings of a widget from the widget preferences
	 */
	static WidgetSettings loadSettings(Context context, int widgetId) {
		WidgetSettings settings = new WidgetSettings();
		SharedPreferences appPrefs = context.getSharedPreferences("preferences_widget", MODE_PRIVATE);
	    String mapTypeStr = appPrefs.getString("daylight_" + widgetId + "_mapType", null);
	    if (mapTypeStr != null) {
	    	settings.mapType = MapType.valueOf(mapTypeStr);
	    }
	    else {
	    	settings.mapType = MapType.NATURAL;
	    }

	    String centerOptionStr = appPrefs.getString("daylight_" + widgetId + "_centerMapOption", null);
	    if (centerOptionStr != null) {
	    	settings.centerOption = CenterOption.valueOf(centerOptionStr);
	    }
	    else {
	    	settings.centerOption = CenterOption.GREENWICH;
	    }
	    
		settings.showSun = appPrefs.getBoolean("daylight_" + widgetId + "_showSun", true);
		settings.showMoon = appPrefs.getBoolean("daylight_" + widgetId + "_showMoon", true);
		settings.showCities = appPrefs.getBoolean("daylight_" + widgetId + "_showCities", false);
		
		// Sensible default size
		int defaultWidth = (int) (292 * context.getResources().getDisplayMetrics().density);
    	settings.mapWidth = appPrefs.getInt("daylight_" + widgetId + "_mapSizeX", defaultWidth);
		settings.mapHeight = appPrefs.getInt("daylight_" + widgetId + "_mapSizeY", defaultWidth/2);

		return settings;
	}

	/**
	 * Save the settings of a widget to the widget preferences
	 */
    static void saveSettings(Context context, int widgetId, WidgetSettings value) {
		SharedPreferences appPrefs = context.getSharedPreferences("preferences_widget", MODE_PRIVATE);
		SharedPreferences.Editor editor = appPrefs.edit();
		editor.putString("daylight_" + widgetId + "_mapType", value.mapType.name());
		editor.putString("daylight_" + widgetId + "_centerMapOption", value.centerOption.name());
		editor.putBoolean("daylight_" + widgetId + "_showSun", value.showSun);
		editor.putBoolean("daylight_" + widgetId + "_showMoon", value.showMoon);
		editor.putBoolean("daylight_" + widgetId + "_showCities", value.showCities);
		if (value.mapWidth > 0 && value.mapHeight > 0) {
			editor.putInt("daylight_" + widgetId + "_mapSizeX", value.mapWidth);
			editor.putInt("daylight_" + widgetId + "_mapSizeY", value.mapHeight);
		}
		editor.commit();
    }

	/**
	 * Select appropriate button, based on selection previously saved
	 */
	private void selectButtonWithTag(RadioGroup container, String tag) {
		for (int i=0; i<container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			if (child instanceof RadioButton) {
				boolean checked = child.getTag().equals(tag);
				RadioButton radioButton = (RadioButton) child;
				radioButton.setChecked(checked);
			}
		}
	}

	/**
	 * Class to store the widget settings
	 */
	public static class WidgetSettings {
		/**
		 * Background map
		 */
		MapType mapType;
		/**
		 * Center the map on
		 */
		CenterOption centerOption;
		/**
		 * Should we show the sun?
		 */
		boolean showSun;
		/**
		 * Should we show the moon?
		 */
		boolean showMoon;
		/**
		 * Should we show the cities?
		 */
		boolean showCities;
		/**
		 * Width of map
		 */
		int mapWidth;
		/**
		 * Height of map
		 */
		int mapHeight;
	}

}
