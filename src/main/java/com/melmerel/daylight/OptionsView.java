/*
 * Wires a panel of map options once it is inflated. Each spinner and checkbox starts from the
 * activity's current DaylightSettings and writes every change back to them at once. The twilight,
 * tilt and horizon spinners also pass the angle they pick to the SunModel. The close button calls
 * the dismiss listener, if one is set.
 */
package com.melmerel.daylight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import app.core.DaylightSettings;
import app.core.MapType;
import app.location.SunModel;

import java.util.function.IntConsumer;

// Panel with the map options; each choice applies at once to the map settings and the model
public class OptionsView extends LinearLayout {
	private MainActivity activity;
	private OptionsDismissListener listener;

	public OptionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The panel must be inflated with a MainActivity as its context, or this cast fails.
		this.activity = (MainActivity) context;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// The settings and the model are fetched once here and captured by every listener, so both
		// must exist before the layout is inflated.
		final DaylightSettings settings = activity.getMapSettings();
		final SunModel model = activity.getLocationSelection();
		// A spinner position is used directly as a MapType ordinal, both for the starting
		// selection and for values()[i], so the labels keep the enum's order.
		bindSpinner(R.id.optionsMapType, MapType.values(), settings.getMapType().ordinal(),
				i -> settings.setMapType(MapType.values()[i]));
		bindCheckBox(R.id.optionsInfo, settings.isShowInfo(), (b, on) -> settings.setShowInfo(on));
		bindCheckBox(R.id.optionsSun, settings.isShowSun(), (b, on) -> settings.setShowSun(on));
		bindCheckBox(R.id.optionsMoon, settings.isShowMoon(), (b, on) -> settings.setShowMoon(on));
		bindCheckBox(R.id.optionsCities, settings.isShowCities(), (b, on) -> settings.setShowCities(on));
		bindCheckBox(R.id.optionsEquator, settings.isShowEquator(), (b, on) -> settings.setShowEquator(on));
		bindCheckBox(R.id.optionsTropics, settings.isShowTropics(), (b, on) -> settings.setShowTropics(on));
		bindCheckBox(R.id.optionsArctics, settings.isShowArctics(), (b, on) -> settings.setShowArctics(on));
		// The chosen index is stored and the angle at the same index goes to the model, so
		// TWILIGHT_LABELS and TWILIGHT_ANGLES must match in length and order.
		bindSpinner(R.id.optionsTwilight, DaylightSettings.TWILIGHT_LABELS, settings.getTwilightIndex(), i -> {
			settings.setTwilightIndex(i);
			model.setTwilightAngle(DaylightSettings.TWILIGHT_ANGLES[i]);
		});
		// Labels here are built from the angle array itself, so label i always matches angle i.
		bindSpinner(R.id.optionsTilt, degrees(DaylightSettings.TILT_ANGLES), settings.getTiltIndex(), i -> {
			settings.setTiltIndex(i);
			model.setObliquity(DaylightSettings.TILT_ANGLES[i]);
		});
		bindSpinner(R.id.optionsHorizon, degrees(DaylightSettings.SUN_ALTITUDES), settings.getHorizonIndex(), i -> {
			settings.setHorizonIndex(i);
			model.setHorizonAngle(DaylightSettings.SUN_ALTITUDES[i]);
		});
		findViewById(R.id.optionsClose).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener, close does nothing.
				if (listener != null)
					listener.dismiss();
			}
		});
	}

	/**
	 * Labels use Java's double-to-string form, so 23.44 gives "23.44°" and 0 gives "0.0°".
	 */
	private static String[] degrees(double[] values) {
		String[] labels = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			labels[i] = values[i] + "°";
		}
		return labels;
	}

	/**
	 * The box is checked before the listener is attached, so setting the starting value doesn't
	 * write back to the settings.
	 */
	private void bindCheckBox(int id, boolean checked, CompoundButton.OnCheckedChangeListener change) {
		CheckBox box = (CheckBox) findViewById(id);
		box.setChecked(checked);
		box.setOnCheckedChangeListener(change);
	}

	/**
	 * The position handed to choice is an index into labels; onNothingSelected is empty, so losing
	 * the selection keeps the last setting.
	 */
	private void bindSpinner(int id, Object[] labels, int selected, final IntConsumer choice) {
		Spinner spinner = (Spinner) findViewById(id);
		ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(activity,
				android.R.layout.simple_spinner_item, labels);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(selected);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				choice.accept(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public interface OptionsDismissListener {
		public void dismiss();
	}

	/**
	 * Only one listener is held; a later call replaces the earlier one.
	 */
	public void setListener(final OptionsDismissListener l) {
		this.listener = l;
	}
}
