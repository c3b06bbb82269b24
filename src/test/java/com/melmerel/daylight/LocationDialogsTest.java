/*
 * Drives the location picker opened by the help button, the user-locations list and the
 * edit-location form through their widgets. It checks what reaches the activity's selection, the
 * map offset, the Location2 registry and the custom_locations file. Spinner choices go through
 * select, and file contents through read, which returns an empty string when the file cannot be
 * opened, so a polled contains check keeps waiting instead of failing.
 */
package com.melmerel.daylight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.android.billingclient.api.BillingClient;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.core.TimeReference;
import app.location.Location2;

public class LocationDialogsTest extends AppHost {

	/**
	 * Each adapter item is compared with equals, so an entry must match in full, such as
	 * "JP:Japan" for the country spinner; when nothing matches, an AssertionError carries the
	 * entry as its message.
	 */
	private static void select(Spinner spinner, String entry) {
		Adapter adapter = spinner.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).equals(entry)) {
				spinner.setSelection(i);
				run(100);
				return;
			}
		}
		throw new AssertionError(entry);
	}

	/**
	 * The picker is taken from ShadowDialog's latest dialog, so it must be the last dialog shown
	 * after the click.
	 */
	private static Dialog openPicker(MainActivity activity) {
		click(activity, R.id.helpButton);
		run(100);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void aCountryAndCityChosenBecomeTheSelectionAndTheMapCentre() {
		MainActivity activity = launch();
		run(300);
		Dialog picker = openPicker(activity);
		// Country entries have the form code:name, so split(":")[1] keeps the name after the
		// colon.
		assertEquals("UK", ((Spinner) picker.findViewById(R.id.country_spinner)).getSelectedItem().toString().split(":")[1]);
		assertEquals("London", ((Spinner) picker.findViewById(R.id.city_spinner)).getSelectedItem());

		// Choosing only a country already moves the selection to one of its cities and sets the
		// time reference to LOC.
		select(picker.findViewById(R.id.country_spinner), "JP:Japan");
		assertEquals("Tokyo", activity.getLocationSelection().getLocation().getCity());
		assertEquals(TimeReference.LOC, activity.getMapSettings().getTimeReference());

		select(picker.findViewById(R.id.country_spinner), "US:United States");
		Spinner cities = picker.findViewById(R.id.city_spinner);
		// The city spinner must list exactly the cities Location2 has for the chosen country.
		assertEquals(Location2.listCitiesInCountry("United States").size(), cities.getAdapter().getCount());
		select(cities, "Chicago");
		Location2 chicago = activity.getLocationSelection().getLocation();
		assertEquals("Chicago", chicago.getCity());

		MapView map = activity.findViewById(R.id.mapView);
		// A longitude maps to column (longitude + 180) * width / 360, and the offset that centres
		// it is minus that column plus half the width. For example, with width 360 and longitude
		// -90 the column is 90, so x = -90 + 180 = 90.
		int x = -(int) Math.round((chicago.getCoordinates().getLongitude() + 180) * map.getWidth() / 360.0)
				+ map.getWidth() / 2;
		// Offsets are expected in (-width, 0], so a positive x is shifted down by one width.
		// Continuing the example, 90 becomes 90 - 360 = -270.
		int wrapped = x > 0 ? x - map.getWidth() : x;
		// The offset is polled rather than read once, so the test does not depend on when the map
		// reaches it.
		until(() -> map.getOffsetx() == wrapped);
		picker.findViewById(R.id.cancel_button).performClick();
		assertFalse(picker.isShowing());
	}

	@Test
	public void userLocationsNeedProAndANewOneIsSavedAndReadBack() throws Exception {
		MainActivity activity = launch();
		openPicker(activity).findViewById(R.id.user_locations_button).performClick();
		Dialog list = DialogHelper.getUserLocationsDialog();
		// Without the "pro" purchase, the list shows the registeredOnly notice and keeps New
		// disabled.
		assertEquals(View.VISIBLE, list.findViewById(R.id.registeredOnly).getVisibility());
		assertFalse(list.findViewById(R.id.buttonNew).isEnabled());
		list.findViewById(R.id.buttonClose).performClick();

		BillingClient.addPurchaseForTest(activity, "pro", "inapp");
		run(100);
		openPicker(activity).findViewById(R.id.user_locations_button).performClick();
		list = DialogHelper.getUserLocationsDialog();
		assertEquals(View.GONE, list.findViewById(R.id.registeredOnly).getVisibility());
		list.findViewById(R.id.buttonNew).performClick();
		run(100);
		Dialog edit = DialogHelper.getEditLocationDialog();
		select(edit.findViewById(R.id.fieldCountry), "CA:Canada");
		((EditText) edit.findViewById(R.id.fieldLatitude)).setText("45.5");
		((EditText) edit.findViewById(R.id.fieldLongitude)).setText("73.6");
		// The city name is still empty, so OK must leave the form open.
		edit.findViewById(R.id.buttonOK).performClick();
		assertTrue(edit.isShowing());
		((EditText) edit.findViewById(R.id.fieldCityName)).setText("Cabin");
		((EditText) edit.findViewById(R.id.fieldLatitude)).setText("north");
		edit.findViewById(R.id.buttonOK).performClick();
		assertTrue(edit.isShowing());
		((EditText) edit.findViewById(R.id.fieldLatitude)).setText("45.5");
		// Toggling the longitude direction is what turns the typed 73.6 into the -73.6 checked
		// below.
		edit.findViewById(R.id.fieldLongitudeDirection).performClick();
		edit.findViewById(R.id.buttonOK).performClick();
		assertFalse(edit.isShowing());
		// Once the form closes, DialogHelper no longer returns it.
		assertNull(DialogHelper.getEditLocationDialog());

		TableLayout rows = DialogHelper.getUserLocationsDialog().findViewById(R.id.locationList);
		assertEquals(1, rows.getChildCount());
		// The new location gets a single row, and its fifth cell is enabled.
		assertTrue(((TableRow) rows.getChildAt(0)).getChildAt(4).isEnabled());
		Location2 cabin = Location2.findLocation("Canada", "Cabin");
		assertEquals(-73.6, cabin.getCoordinates().getLongitude(), 0);
		// The save is polled because the file may be written after the click returns.
		until(() -> read("custom_locations").contains("CA,Canada,Cabin,0,"));

		// After the restart the location must come back from storage with source USER and the
		// entered latitude.
		activity = restart();
		cabin = Location2.findLocation("Canada", "Cabin");
		assertEquals(Location2.LocationSource.USER, cabin.getSource());
		assertEquals(45.5, cabin.getCoordinates().getLatitude(), 0);
	}

	/**
	 * Checks that the list and the form opened again after Back are rebuilt: a location registered
	 * in between adds one row, and the form shows the location it is opened for, not the one shown
	 * before.
	 */
	@Test
	public void afterBackTheListAndTheFormReopenWithTheLocationsAsTheyAreNow() {
		MainActivity activity = launch();
		Location2 home = new Location2("FR", "France", "Home", false, TimeZone.getTimeZone("Europe/Paris"), 48.5, 2.25,
				Location2.LocationSource.USER);
		Location2.register(home);
		DialogHelper.showUserLocationsDialog(activity);
		int rows = ((TableLayout) DialogHelper.getUserLocationsDialog().findViewById(R.id.locationList)).getChildCount();
		DialogHelper.getUserLocationsDialog().onBackPressed();
		run(100);
		Location2 hut = new Location2("CA", "Canada", "Hut", false, TimeZone.getTimeZone("America/Toronto"), 45.5, -73.6,
				Location2.LocationSource.USER);
		Location2.register(hut);
		DialogHelper.showUserLocationsDialog(activity);
		assertEquals(rows + 1, ((TableLayout) DialogHelper.getUserLocationsDialog().findViewById(R.id.locationList)).getChildCount());

		DialogHelper.showEditLocationDialog(activity, home);
		DialogHelper.getEditLocationDialog().onBackPressed();
		run(100);
		DialogHelper.showEditLocationDialog(activity, hut);
		assertEquals("Hut", ((EditText) DialogHelper.getEditLocationDialog().findViewById(R.id.fieldCityName)).getText().toString());
	}

	/**
	 * Any failure, such as the file not existing yet, gives an empty string instead of an
	 * exception.
	 */
	private static String read(String file) {
		try (FileInputStream in = RuntimeEnvironment.getApplication().openFileInput(file)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}
}
