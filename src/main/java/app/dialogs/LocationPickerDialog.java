/*
 * Dialog for choosing a location first by country and then by city, using two spinners. The
 * constructor builds the view, shows the user-locations button only when the activity's
 * entitlements are ready, and then fills both spinners from the current location. Country entries
 * are "code:name" strings, while city entries are plain names. Picking a country stores that
 * country's location, reloads the cities when the country changes, and reselects the city. Picking
 * a city stores that city's location. Both recenter the map view.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.melmerel.daylight.DialogHelper;
import com.melmerel.daylight.MainActivity;
import com.melmerel.daylight.MapView;
import com.melmerel.daylight.R;

import app.location.Location2;
import app.location.TimeZones;
import logging.Log;
import flags.FlagCache;

import java.util.List;
import java.util.TimeZone;

public class LocationPickerDialog extends Dialog {
    private Spinner citySpinner;
    private Spinner countrySpinner;
    /**
     * Entries of the form "code:name"; the spinner position passed to the callbacks indexes this
     * list.
     */
    private List countries;
    /**
     * City names for the country in the city spinner's tag; it is replaced on every loadCities
     * call.
     */
    private List cities;

    public LocationPickerDialog(final MainActivity activity) {
        super(activity);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(2131427365);
        countrySpinner = (Spinner) findViewById(R.id.country_spinner);
        citySpinner = (Spinner) findViewById(R.id.city_spinner);

        Button butLocations = (Button) findViewById(R.id.user_locations_button);
        // When the entitlements are not ready, the button is hidden and gets no click handler at
        // all.
        if (activity.getEntitlements().isReady()) {
            butLocations.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LocationPickerDialog.this.dismiss();
                            DialogHelper.showUserLocationsDialog(activity);
                        }
                    });
            butLocations.setVisibility(View.VISIBLE);
        } else {
            butLocations.setVisibility(View.GONE);
        }

        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        dismiss();
                    }
                });

        populateSpinners(activity);
    }

    private void populateSpinners(final MainActivity activity) {
        String country = activity.getLocationSelection().getLocation().getCountry();
        String city = activity.getLocationSelection().getLocation().getCity();

        // The cities must be loaded before selectCity runs, so that the city adapter holds the
        // current country's list and the tag records that country.
        loadCountries(activity);
        loadCities(activity, country);
        selectCountry(country);
        selectCity(city);
    }

    /**
     * Searches the country entries by the name after the colon, selecting the first match. When
     * nothing matches, it only logs and leaves the selection unchanged. wanted must not be null.
     */
    private void selectCountry(String wanted) {
        String current = (String) this.countrySpinner.getSelectedItem();
        if (wanted.equals(current)) {
            return;
        }

        Adapter adapter = this.countrySpinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every entry needs a colon; for example "XX:Name" compares as "Name", and an entry
            // without one throws ArrayIndexOutOfBoundsException.
            String localName = ((String) adapter.getItem(i)).split(":")[1];
            if (localName.equals(wanted)) {
                this.countrySpinner.setSelection(i);
                Log.log("selectCountrySpinner selected " + wanted);
                return;
            }
        }
        Log.log("selectCountrySpinner " + wanted + " not found");
    }

    /**
     * Searches the city names for an exact match and selects the first one found; when nothing
     * matches, it only logs and keeps the current selection. wanted must not be null.
     */
    private void selectCity(String wanted) {
        String current = (String) this.citySpinner.getSelectedItem();
        if (wanted.equals(current)) {
            return;
        }

        Adapter adapter = this.citySpinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).equals(wanted)) {
                this.citySpinner.setSelection(i);
                Log.log("selectCitySpinner selected " + wanted);
                return;
            }
        }
        Log.log("selectCitySpinner " + wanted + " not found");
    }

    private void loadCities(final MainActivity activity, final String country) {
        this.cities = Location2.listCitiesInCountry(country);
        ArrayAdapter<String> adapter =
                new ArrayAdapter(activity, android.R.layout.simple_spinner_item, this.cities);
        adapter.setDropDownViewResource(2131427380);
        this.citySpinner.setAdapter(adapter);
        // The tag remembers which country this list belongs to; the country callback compares
        // against it to decide whether a reload is needed.
        this.citySpinner.setTag(country);
        // The listener is replaced on each load. It captures this country but reads the cities
        // field at callback time, so position i indexes the newest list.
        this.citySpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // findLocation must resolve every listed city, because the result is used
                        // below without a null check.
                        Location2 location =
                                Location2.findLocation(country, (String) cities.get(i));
                        Log.log("CitySpinner selected " + location.getFullName());
                        activity.getLocationSelection().setLocation(location);
                        MapView mapview = (MapView) activity.findViewById(R.id.mapView);
                        mapview.centerOnLocation(false);
                    }

                    public void onNothingSelected(AdapterView<?> adapterView) {}
                });
    }

    private void loadCountries(final MainActivity activity) {
        // Each key is split on the colon, both by the adapter for display and by the callback for
        // lookup.
        this.countries = Location2.listRegionKeys();
        ArrayAdapter<String> adapter =
                new CountryAdapter(activity, android.R.layout.simple_spinner_item, this.countries);
        adapter.setDropDownViewResource(2131427380);
        this.countrySpinner.setAdapter(adapter);
        this.countrySpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    // The counter belongs to this listener instance, so it counts only the
                    // callbacks since this adapter was set.
                    int selectionCount = 0;

                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        this.selectionCount++;
                        Log.log("CountrySpinner onItemSelected #" + this.selectionCount + " pos=" + i);
                        // The first selection is ignored
                        if (this.selectionCount == 1) {
                            return;
                        }

                        String localName = ((String) countries.get(i)).split(":")[1];
                        Location2 location = Location2.findLocation(localName, null);
                        if (location != null) {
                            Log.log("CountrySpinner selected " + location.getFullName());
                            activity.getLocationSelection().setLocation(location);
                            // The country is read back from the stored location, so the tag
                            // comparison and loadCities use the same form of the name that
                            // populateSpinners used.
                            String country = activity.getLocationSelection().getLocation().getCountry();
                            String city = activity.getLocationSelection().getLocation().getCity();
                            // The cities are reloaded only when the country really changed;
                            // reselecting the same country keeps the existing adapter and its
                            // selection.
                            if (citySpinner == null
                                    || !citySpinner.getTag().toString().equals(country)) {
                                loadCities(activity, country);
                            }
                            // Reselects the city of the location just stored, which may be the
                            // country's default city in the reloaded list.
                            selectCity(city);
                            MapView mapview = (MapView) activity.findViewById(R.id.mapView);
                            mapview.centerOnLocation(false);
                        } else {
                            Log.error("Unable to find country " + countries.get(i));
                        }
                    }

                    public void onNothingSelected(AdapterView<?> adapterView) {}
                });
    }

    /**
     * Renders TimeZone items as one line each: the long display name, the formatted raw offset,
     * then the short standard name, followed by the short daylight name only for zones that use
     * daylight time.
     */
    public static class TimeZoneAdapter extends ArrayAdapter {
        private List zones;

        public TimeZoneAdapter(Context context, int resource, List zones) {
            super(context, resource, zones);
            this.zones = zones;
        }

        /**
         * Dropdown rows are built exactly like the closed spinner view.
         */
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            TimeZone tz = (TimeZone) this.zones.get(position);
            // A new TextView is made on every call and convertView is never reused. The padding
            // values are in pixels.
            TextView result = new TextView(getContext());
            result.setPadding(8, 4, 8, 4);
            String tzDescription;
            if (tz.useDaylightTime()) {
                tzDescription =
                        tz.getDisplayName(false, TimeZone.SHORT) + "/" + tz.getDisplayName(true, TimeZone.SHORT);
            } else {
                tzDescription = tz.getDisplayName(false, TimeZone.SHORT);
            }
            // getRawOffset ignores daylight saving, so the offset shown is the standard one all
            // year.
            String desc =
                    tz.getDisplayName()
                            + " ("
                            + TimeZones.formatOffset(tz.getRawOffset())
                            + ") "
                            + tzDescription;
            result.setText(desc);
            // The tag holds the TimeZone itself, so code holding the view can get the zone back
            // without the position.
            result.setTag(tz);
            return result;
        }
    }

    /**
     * Shows "code:name" entries as just the name, with a flag drawable to the left that is sized
     * from a dimension resource.
     */
    public static class CountryAdapter extends ArrayAdapter {
        private List entries;

        public CountryAdapter(Context context, int resource, List entries) {
            super(context, resource, entries);
            this.entries = entries;
        }

        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The cast requires the item layout to be a TextView, which the simple spinner item
            // layout is.
            TextView view = (TextView) super.getDropDownView(position, convertView, parent);
            bindView(position, view);
            return view;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            bindView(position, view);
            return view;
        }

        private void bindView(int position, TextView view) {
            // A leading colon keeps an empty first part, so ":Name" gives the code "" and the name
            // "Name".
            String[] parts = ((String) this.entries.get(position)).split(":");
            String countryCode = parts[0];
            view.setText(parts[1]);
            Drawable flag = null;
            // An empty code uses a fixed fallback drawable; otherwise the flag bitmap comes from
            // the shared FlagCache.
            if (TextUtils.isEmpty(countryCode)) {
                flag = super.getContext().getResources().getDrawable(2131165308);
            } else {
                Bitmap bitmap = FlagCache.getInstance().getFlag(countryCode);
                flag = new BitmapDrawable(super.getContext().getResources(), bitmap);
            }
            if (flag != null) {
                // getDimension returns pixels. The height is set to that size and the width is
                // scaled to keep the flag's aspect ratio: with size 24 and a 30 by 20 flag, the
                // bounds are 36 by 24.
                float scaledSize =
                        super.getContext().getResources().getDimension(2131099744);
                flag.setBounds(
                        0,
                        0,
                        (int) (scaledSize * flag.getIntrinsicWidth() / flag.getIntrinsicHeight()),
                        (int) (scaledSize));
                view.setCompoundDrawables(flag, null, null, null);
                // The gap between the flag and the text is half the flag height, for example 12
                // pixels for a size of 24.
                view.setCompoundDrawablePadding((int) (scaledSize / 2f));
            }
        }
    }
}
