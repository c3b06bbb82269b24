/*
 * Exercises the step buttons, the sun image that stops and then resumes real time, and the date
 * and time pickers, which are dialog fragments found by the tags "datePicker" and "timePicker".
 * icon reads the resource id the sun image's drawable was created from, so the animated and static
 * icons can be told apart.
 */
package com.melmerel.daylight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TimePicker;

import org.junit.Test;

import app.location.DateTime;

public class MainViewTest extends AppHost {

	private static int icon(MainActivity activity) {
		return shadowOf(((ImageButton) activity.findViewById(R.id.sunImage)).getDrawable()).getCreatedFromResId();
	}

	private static DialogFragment picker(MainActivity activity, String tag) {
		return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void stepButtonsChangeTheStepAndTheSunImageStopsThenReturnsToRealTime() {
		MainActivity activity = launch();
		// While in real time the sun image is invisible, and it appears once a step is chosen.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.sunImage).getVisibility());
		click(activity, R.id.btnSun);
		click(activity, R.id.btnSun);
		assertEquals(-4, activity.getTimeStep(), 0);
		assertFalse(activity.isRealTime());
		assertEquals(R.drawable.sun_icon_anim, icon(activity));
		click(activity, R.id.moonButton);
		click(activity, R.id.moonButton);
		click(activity, R.id.moonButton);
		assertEquals(1, activity.getTimeStep(), 0);

		// The first tap on the sun image stops time at step 0 with the static icon; the second tap
		// returns to real time and hides the image.
		click(activity, R.id.sunImage);
		assertEquals(0, activity.getTimeStep(), 0);
		assertFalse(activity.isRealTime());
		assertEquals(R.drawable.sun_icon_static, icon(activity));
		click(activity, R.id.sunImage);
		assertTrue(activity.isRealTime());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.sunImage).getVisibility());
	}

	@Test
	public void theDateAndTimePickersSetTheTimeShown() {
		MainActivity activity = launch();
		click(activity, R.id.locationButton);
		DialogFragment dates = picker(activity, "datePicker");
		((DatePicker) dates.getDialog().findViewById(R.id.date_picker)).updateDate(2030, 0, 15);
		dates.getDialog().findViewById(R.id.picker_ok_button).performClick();
		run(40);
		click(activity, R.id.timeValue);
		DialogFragment times = picker(activity, "timePicker");
		TimePicker time = times.getDialog().findViewById(R.id.time_picker);
		time.setHour(7);
		time.setMinute(45);
		times.getDialog().findViewById(R.id.picker_ok_button).performClick();
		run(40);

		assertFalse(activity.isRealTime());
		DateTime local = activity.getLocationSelection().getLocalTime();
		assertEquals(2030, local.getYear());
		assertEquals(0, local.getMonth());
		assertEquals(15, local.getDayOfMonth());
		assertEquals(7, local.getHour());
		assertEquals(45, local.getMinute());
		until(() -> activity.getTitle().toString().contains("2030 Jan 15 07:45"));

		click(activity, R.id.timeValue);
		times = picker(activity, "timePicker");
		((TimePicker) times.getDialog().findViewById(R.id.time_picker)).setHour(9);
		// Cancel must discard the hour set in the dialog, leaving the earlier 7.
		times.getDialog().findViewById(R.id.picker_cancel_button).performClick();
		run(100);
		assertEquals(7, activity.getLocationSelection().getLocalTime().getHour());
	}
}
