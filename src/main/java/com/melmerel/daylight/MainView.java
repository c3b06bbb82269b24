/*
 * Wires the main screen's image buttons to the host activity and shows one slide-in panel at a
 * time inside the child view with id panel. setupButtons must be called once the layout is
 * inflated; it attaches the listeners and then syncs the sun and zoom button images. Each show
 * method inflates a panel layout, gives it a listener whose dismiss slides the panel back down,
 * and hands it to showPanel. Date and time picker results come back through onDateSet and
 * onTimeSet, which rewrite the selection's local time, leave real-time mode and refresh the sun
 * button.
 */
package com.melmerel.daylight;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import app.dialogs.DatePickerFragment;
import app.dialogs.LocationPickerDialog;
import app.dialogs.TimePickerFragment;
import app.location.DateTime;
import app.location.SunModel;

// Custom view to handle main screen buttons and slide-in panels
public class MainView extends RelativeLayout implements
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
	/**
	 * Host activity, taken by casting the context, so this view works only when inflated inside
	 * MainActivity; it supplies the time step, real-time flag, location selection and fragment
	 * manager.
	 */
	private MainActivity activity;

	public MainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (MainActivity) context;
		setBackgroundColor(Color.WHITE);
	}

	/**
	 * A non-null content replaces whatever the panel holds and slides it up from one full screen
	 * height below (yPixels down to 0) over 500 ms. Null slides the current panel down and sets it
	 * to GONE when that animation ends. The slide-down is skipped while an earlier animation is
	 * still running, so a dismiss during the slide-up leaves the panel shown.
	 */
	private void showPanel(View content) {
		final ViewGroup panel = (ViewGroup) findViewById(R.id.panel);
		if (panel != null) {
			Resources r = activity.getResources();
			final int yPixels = r.getDisplayMetrics().heightPixels;
			if (content != null) {
				panel.removeAllViews();
				panel.addView(content, new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				TranslateAnimation slideUp = new TranslateAnimation(0, 0,
						yPixels, 0);
				slideUp.setDuration(500);
				panel.startAnimation(slideUp);
				panel.setVisibility(View.VISIBLE);
			}
			else {
				if (panel.getAnimation() == null
						|| panel.getAnimation().hasEnded()) {
					TranslateAnimation slideDown = new TranslateAnimation(0, 0,
							0, yPixels);
					slideDown.setDuration(500);
					panel.startAnimation(slideDown);
					// Visibility is dropped only in the end callback; setting GONE straight away
					// would hide the panel before the slide-down could be seen.
					slideDown.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							panel.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationStart(Animation animation) {
						}
					});
				}
			}
		}
	}

	/**
	 * Must run after the layout is inflated, since every lookup is cast and used without a null
	 * check.
	 */
	public void setupButtons() {
		// Listeners are bound to these ids as they stand: locationButton opens the date picker,
		// timeValue the time picker, helpButton the location picker, resetButton full screen,
		// rotationButton help and tilingButton options.
		ImageButton b;
		b = (ImageButton) findViewById(R.id.locationButton);
		b.setOnClickListener(new DateButtonListener());
		b = (ImageButton) findViewById(R.id.timeValue);
		b.setOnClickListener(new TimeButtonListener());
		b = (ImageButton) findViewById(R.id.helpButton);
		b.setOnClickListener(new LocationButtonListener());
		// One shared listener serves btnSun, sunImage and moonButton and tells them apart by view
		// id.
		TimeStepButtonListener timeStepListener = new TimeStepButtonListener();
		b = (ImageButton) findViewById(R.id.btnSun);
		b.setOnClickListener(timeStepListener);
		b = (ImageButton) findViewById(R.id.sunImage);
		b.setOnClickListener(timeStepListener);
		b = (ImageButton) findViewById(R.id.moonButton);
		b.setOnClickListener(timeStepListener);
		b = (ImageButton) findViewById(R.id.resetButton);
		b.setOnClickListener(new FullScreenButtonListener());
		b = (ImageButton) findViewById(R.id.rotationButton);
		b.setOnClickListener(new HelpButtonListener());
		b = (ImageButton) findViewById(R.id.tilingButton);
		b.setOnClickListener(new OptionsButtonListener());
		b = (ImageButton) findViewById(R.id.btnBack);
		b.setOnClickListener(new BackButtonListener());
		// btnZoomIn and btnZoomOut share one listener that also branches on view id.
		ZoomButtonListener zoomListener = new ZoomButtonListener();
		b = (ImageButton) findViewById(R.id.btnZoomIn);
		b.setOnClickListener(zoomListener);
		b = (ImageButton) findViewById(R.id.btnZoomOut);
		b.setOnClickListener(zoomListener);
		// Brings both icons in line with the activity's time state and the map's zoom before any
		// click happens.
		updateSunButton();
		updateZoomButton();
	}

	/**
	 * Returns true when a panel was visible, so this call asked for it to close; the result is
	 * true even when showPanel skips the slide because an animation is still running. The panel
	 * lookup is used without a null check.
	 */
	public boolean hidePanel() {
		final ViewGroup panel = (ViewGroup) findViewById(R.id.panel);
		if (panel.getVisibility() == View.VISIBLE) {
			showPanel(null);
			return true;
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	/**
	 * Three states: a non-zero time step shows the animated sun, a fixed time with no step shows
	 * the static sun, and real time hides the button with INVISIBLE so it keeps its place in the
	 * layout.
	 */
	public void updateSunButton() {
		ImageButton btn = (ImageButton) findViewById(R.id.sunImage);
		if (btn != null) {
			btn.setImageResource(R.drawable.sun_icon_anim);
			if (activity.getTimeStep() != 0) {
				btn.setImageResource(R.drawable.sun_icon_anim);
				btn.setVisibility(View.VISIBLE);
			}
			else if (!activity.isRealTime()) {
				btn.setImageResource(R.drawable.sun_icon_static);
				btn.setVisibility(View.VISIBLE);
			}
			else {
				btn.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Above zoom 1 the zoom-out button shows the home icon and at 1 the zoom-out icon, matching
	 * MapView.zoomOut, which at zoom 1 switches the map center instead of zooming. It reads
	 * getZoom, the value the buttons set, not the animated display zoom.
	 */
	public void updateZoomButton() {
		ImageButton btn = (ImageButton) findViewById(R.id.btnZoomOut);
		if (btn != null) {
			MapView mapView = (MapView) findViewById(R.id.mapView);
			if (mapView.getZoom() > 1) {
				btn.setImageResource(R.drawable.zoom_home_icon_static);
			}
			else {
				btn.setImageResource(R.drawable.zoom_out_icon_static);
			}
		}

	}

	/**
	 * The help panel can chain into the purchase or more panel; those calls pass new content to
	 * showPanel, which swaps the help view out and slides the new one up without a slide-down in
	 * between.
	 */
	public void showHelp() {
		LayoutInflater li = LayoutInflater.from(activity);
		HelpView helpView = (HelpView) li.inflate(R.layout.help_panel, null);
		helpView.setListener(new HelpView.Listener() {
			@Override
			public void onPurchase() {
				showPurchase();
			}

			@Override
			public void onShare() {
				showMore();
			}

			@Override
			public void dismiss() {
				showPanel(null);
			}
		});
		showPanel(helpView);
	}

	public void showMore() {
		LayoutInflater li = LayoutInflater.from(activity);
		MoreView moreView = (MoreView) li.inflate(R.layout.more_panel, null);
		moreView.setListener(new MoreView.DismissListener() {
			@Override
			public void dismiss() {
				showPanel(null);
			}
		});
		showPanel(moreView);
	}

	public void showOptions() {
		LayoutInflater li = LayoutInflater.from(activity);
		OptionsView optionsView = (OptionsView) li.inflate(
				R.layout.options_panel, null);
		optionsView.setListener(new OptionsView.OptionsDismissListener() {
			@Override
			public void dismiss() {
				showPanel(null);
			}
		});
		showPanel(optionsView);
	}

	public void showPurchase() {
		LayoutInflater li = LayoutInflater.from(activity);
		PurchaseView purchaseView = (PurchaseView) li.inflate(
				R.layout.settings_panel, null);
		purchaseView.setListener(new PurchaseView.PurchaseDismissListener() {
			@Override
			public void dismiss() {
				showPanel(null);
			}
		});
		showPanel(purchaseView);
	}

	/**
	 * Keeps the current hour and minute and swaps only the date. Real time is switched off so the
	 * MapView render loop advances the chosen time by the time step instead of passing null to the
	 * model each frame.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		int hour = activity.getLocationSelection().getLocalTime().getHour();
		int minute = activity.getLocationSelection().getLocalTime().getMinute();
		DateTime dateTime = new DateTime(year, month, day, hour, minute);
		activity.setRealTime(false);
		activity.getLocationSelection().setLocalTime(dateTime);
		updateSunButton();
	}

	/**
	 * Mirror of onDateSet: keeps the year, month and day and replaces only the hour and minute.
	 */
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		int year = activity.getLocationSelection().getLocalTime().getYear();
		int month = activity.getLocationSelection().getLocalTime().getMonth();
		int day = activity.getLocationSelection().getLocalTime()
				.getDayOfMonth();
		DateTime dateTime = new DateTime(year, month, day, hourOfDay, minute);
		activity.setRealTime(false);
		activity.getLocationSelection().setLocalTime(dateTime);
		updateSunButton();
	}

	/**
	 * Passes the current local date to the picker through the arguments bundle under year, month
	 * and day, and registers this view so the chosen date returns to onDateSet.
	 */
	private class DateButtonListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			SunModel model = activity.getLocationSelection();
			Bundle bundle = new Bundle();
			bundle.putInt("year", model.getLocalTime().getYear());
			bundle.putInt("month", model.getLocalTime().getMonth());
			bundle.putInt("day", model.getLocalTime().getDayOfMonth());
			DatePickerFragment newFragment = new DatePickerFragment();
			newFragment.setArguments(bundle);
			newFragment.setOnDateSetListener(MainView.this);
			newFragment.show(activity.getFragmentManager(),
					"datePicker");
		}
	}

	/**
	 * Same pattern as the date button, with hour and minute keys and the result returned to
	 * onTimeSet.
	 */
	private class TimeButtonListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			SunModel model = activity.getLocationSelection();
			Bundle bundle = new Bundle();
			bundle.putInt("hour", model.getLocalTime().getHour());
			bundle.putInt("minute", model.getLocalTime().getMinute());
			TimePickerFragment newFragment = new TimePickerFragment();
			newFragment.setArguments(bundle);
			newFragment.setOnTimeSetListener(MainView.this);
			newFragment.show(activity.getFragmentManager(),
					"timePicker");
		}
	}

	private class LocationButtonListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			LocationPickerDialog locDialog = new LocationPickerDialog(
					activity);
			locDialog.show();
		}
	}

	private class BackButtonListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			activity.exitApp();
		}
	}

	private class FullScreenButtonListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			activity.setFullScreen(true);
		}
	}

	private class HelpButtonListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			showHelp();
		}
	}

	private class OptionsButtonListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			showOptions();
		}
	}

	/**
	 * btnSun lowers the time step and moonButton raises it. sunImage stops stepping when the step
	 * is non-zero and otherwise returns to real time, so from a stepping state two taps reach real
	 * time when the reset leaves the step at 0. The icon is refreshed after every branch.
	 */
	private class TimeStepButtonListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnSun) {
				activity.decreaseTimeStep();
			}
			else if (v.getId() == R.id.sunImage) {
				if (activity.getTimeStep() != 0) {
					activity.resetTimeStep();
				}
				else {
					activity.setRealTime(true);
				}
			}
			else if (v.getId() == R.id.moonButton) {
				activity.increaseTimeStep();
			}
			updateSunButton();
		}
	}

	/**
	 * The click changes only the requested zoom; the MapView render loop animates the displayed
	 * zoom toward it, while updateZoomButton reads the new value at once.
	 */
	private class ZoomButtonListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			MapView mapView = (MapView) findViewById(R.id.mapView);
			if (v.getId() == R.id.btnZoomIn) {
				mapView.zoomIn();
			}
			else if (v.getId() == R.id.btnZoomOut) {
				mapView.zoomOut();
			}
			updateZoomButton();
		}
	}

}
