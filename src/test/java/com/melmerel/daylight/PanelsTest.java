/*
 * Drives MainActivity's options, help and more panels through their views and the options menu,
 * then checks the settings, sun-model values, started intents and panel visibility that follow.
 * Each test gets its activity from AppHost's launch or restart and calls run between an action and
 * any check of state that changes later, such as a spinner's choice taking effect or a panel
 * closing.
 */
package com.melmerel.daylight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.core.DaylightSettings;
import app.core.MapType;
import app.location.SunModel;

public class PanelsTest extends AppHost {

	/**
	 * The panel container holds the open panel as its first child, so tests tell panels apart by
	 * that child's class.
	 */
	private static View panelView(MainActivity activity) {
		return ((ViewGroup) activity.findViewById(R.id.panel)).getChildAt(0);
	}

	/**
	 * A spinner tells its listener of a new selection only after a later layout pass, so run(60)
	 * lets the choice take effect before settings or the model are read.
	 */
	private static void choose(MainActivity activity, int id, int position) {
		((Spinner) activity.findViewById(id)).setSelection(position);
		run(60);
	}

	/**
	 * Gives null when no intent was started, so a missing launch fails the equality check against
	 * the expected Uri instead of throwing.
	 */
	private static Uri opened(MainActivity activity) {
		Intent intent = nextStarted(activity);
		return intent == null ? null : intent.getData();
	}

	@Test
	public void optionsChangeSettingsAndModelAndSurviveARestart() {
		MainActivity activity = launch();
		click(activity, R.id.tilingButton);
		assertTrue(panelView(activity) instanceof OptionsView);
		// The boxes, flipped and shown arrays line up by index, so a new box needs an entry at the
		// same position in all three.
		int[] boxes = { R.id.optionsInfo, R.id.optionsSun, R.id.optionsMoon, R.id.optionsCities,
				R.id.optionsEquator, R.id.optionsTropics, R.id.optionsArctics };
		for (int box : boxes) {
			activity.findViewById(box).performClick();
		}
		choose(activity, R.id.optionsMapType, MapType.TOPOGRAPHIC.ordinal());
		choose(activity, R.id.optionsTwilight, 3);
		choose(activity, R.id.optionsTilt, 4);
		choose(activity, R.id.optionsHorizon, 6);

		DaylightSettings settings = activity.getMapSettings();
		SunModel model = activity.getLocationSelection();
		// Each box was clicked once, so the first three, now false, began checked and the last
		// four began unchecked.
		boolean[] flipped = { false, false, false, true, true, true, true };
		boolean[] shown = { settings.isShowInfo(), settings.isShowSun(), settings.isShowMoon(),
				settings.isShowCities(), settings.isShowEquator(), settings.isShowTropics(), settings.isShowArctics() };
		for (int i = 0; i < boxes.length; i++) {
			assertEquals(flipped[i], shown[i]);
		}
		assertEquals(MapType.TOPOGRAPHIC, settings.getMapType());
		// Traced from the choices above: twilight position 3 gives -18, tilt position 4 gives
		// obliquity 60 and horizon position 6 gives -45.
		assertEquals(-18, model.getTwilightAngle(), 0);
		assertEquals(60, model.getObliquity(), 0);
		assertEquals(-45, model.getHorizonAngle(), 0);

		click(activity, R.id.optionsClose);
		run(600);
		assertEquals(View.GONE, activity.findViewById(R.id.panel).getVisibility());

		// After the restart the map type, twilight index 3 and the boxes come back, but tilt reads
		// index 2 with obliquity 23.45 rather than position 4 and 60.
		activity = restart();
		settings = activity.getMapSettings();
		assertEquals(MapType.TOPOGRAPHIC, settings.getMapType());
		assertEquals(3, settings.getTwilightIndex());
		assertEquals(-18, activity.getLocationSelection().getTwilightAngle(), 0);
		assertTrue(!settings.isShowInfo() && settings.isShowCities() && settings.isShowArctics());
		assertEquals(2, settings.getTiltIndex());
		assertEquals(23.45, activity.getLocationSelection().getObliquity(), 0);
		click(activity, R.id.tilingButton);
		assertTrue(((CheckBox) activity.findViewById(R.id.optionsArctics)).isChecked());
		assertEquals(3, ((Spinner) activity.findViewById(R.id.optionsTwilight)).getSelectedItemPosition());

		choose(activity, R.id.optionsTilt, 5);
		choose(activity, R.id.optionsHorizon, 0);
		// Although tilt 5 and horizon 0 were just chosen, after menu item 4 obliquity reads 23.45
		// and horizon -0.83, and the settings object fetched after the restart reports horizon
		// index 1.
		shadowOf(activity).clickMenuItem(4);
		assertEquals(23.45, activity.getLocationSelection().getObliquity(), 0);
		assertEquals(-0.83, activity.getLocationSelection().getHorizonAngle(), 0);
		assertEquals(1, settings.getHorizonIndex());
	}

	@Test
	public void helpShowsTextVersionChangesAndLinks() {
		RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
				.putString("recentChanges", "v0.9: Old|v1.1: New|Plain").commit();
		MainActivity activity = launch();
		// The help links need an app to start: a browser for https pages and a clockinfo app with
		// a MAIN activity, whose component is checked below.
		install("com.example.browser", "com.example.browser.Browser", Intent.ACTION_VIEW, "https");
		ComponentName clock = install("com.melmerel.clockinfo", "com.melmerel.clockinfo.MainActivity",
				Intent.ACTION_MAIN, null);
		click(activity, R.id.rotationButton);
		assertTrue(panelView(activity) instanceof HelpView);
		assertTrue(((TextView) activity.findViewById(R.id.help_text)).getText().toString().contains("world map"));
		assertTrue(((TextView) activity.findViewById(R.id.help_title)).getText().toString()
				.startsWith("Daylight v1.0-google\n"));
		TextView changes = activity.findViewById(R.id.help_changes);
		assertEquals(View.VISIBLE, changes.getVisibility());
		// Each bar-separated entry of the seeded string becomes a line: v0.9, below the v1.0 in
		// the title, gets a check, v1.1 a cross, and Plain, with no version, no mark.
		assertEquals("Recent Changes:\n✓ v0.9: Old\n✗ v1.1: New\nPlain", changes.getText().toString());

		click(activity, R.id.help_marketjump);
		assertEquals(activity.getMarketLinks().getProductUri("com.melmerel.dateinfo"), opened(activity));
		click(activity, R.id.help_clockinfo);
		assertEquals(clock, nextStarted(activity).getComponent());
		click(activity, R.id.help_marketapp);
		assertEquals(activity.getMarketLinks().getProductUri("com.melmerel.daylight"), opened(activity));
		click(activity, R.id.help_what_button);
		assertEquals(activity.getMarketLinks().getWebsiteUri(), opened(activity));

		// Share swaps the panel for MoreView, and the rotation button brings help back, where
		// proupgrade is visible and leads to PurchaseView.
		click(activity, R.id.help_share);
		assertTrue(panelView(activity) instanceof MoreView);
		click(activity, R.id.rotationButton);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.help_proupgrade).getVisibility());
		click(activity, R.id.help_proupgrade);
		assertTrue(panelView(activity) instanceof PurchaseView);

		click(activity, R.id.rotationButton);
		click(activity, R.id.help_copyright);
		assertTrue(DialogHelper.getDebugDialog().isShowing());
		DialogHelper.getDebugDialog().cancel();
		run(600);
		click(activity, R.id.help_close);
		run(600);
		assertEquals(View.GONE, activity.findViewById(R.id.panel).getVisibility());
	}

	@Test
	public void moreOpensItsLinksAndCancels() {
		MainActivity activity = launch();
		install("com.example.browser", "com.example.browser.Browser", Intent.ACTION_VIEW, "https");
		int[] buttons = { R.id.btnShareApp, R.id.btnWebsite, R.id.btnMoreApps };
		Uri[] pages = { activity.getMarketLinks().getHomeUri(), activity.getMarketLinks().getWebsiteUri(),
				activity.getMarketLinks().getMoreAppsUri() };
		// Each round reopens the panel with menu item 2, since every link click is expected to
		// close it, and pairs buttons[i] with pages[i].
		for (int i = 0; i < buttons.length; i++) {
			shadowOf(activity).clickMenuItem(2);
			run(600);
			click(activity, buttons[i]);
			assertEquals(pages[i], opened(activity));
			run(600);
			assertEquals(View.GONE, activity.findViewById(R.id.panel).getVisibility());
		}
		shadowOf(activity).clickMenuItem(2);
		run(600);
		click(activity, R.id.btnCancel);
		run(600);
		assertEquals(View.GONE, activity.findViewById(R.id.panel).getVisibility());
	}
}
