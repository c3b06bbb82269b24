/*
 * Builds and shows the app's dialogs: a debug command prompt, a scrolling info message box, a list
 * of user-defined locations and an editor for one location. Each dialog is kept in a static field
 * while it is open. A show call reuses that instance if one exists and otherwise builds a new one.
 * Close, cancel and button paths set the field back to null, so the next call rebuilds the dialog
 * with fresh content. The list and the editor hand off to each other: Edit or New in the list
 * opens the editor, and Save or Cancel in the editor rebuilds the list.
 */
package com.melmerel.daylight;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.dialogs.LocationPickerDialog.CountryAdapter;
import app.dialogs.LocationPickerDialog.TimeZoneAdapter;
import app.location.Location2;
import app.location.Location2.LocationSource;
import app.location.TimeZones;

import logging.Log;
import flags.FlagCache;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * All members are static, and each of the four dialog fields holds at most one live instance of
 * its dialog kind, shared by every caller.
 */
public abstract class DialogHelper {
	private static Dialog infoDialog = null;
	private static Dialog editLocationDialog = null;
	private static Dialog userLocationsDialog = null;
	private static Dialog debugDialog = null;
	
	static Dialog getDebugDialog() {
		return debugDialog;
	}
	
	static Dialog getEditLocationDialog() {
		return editLocationDialog;
	}
	
	static Dialog getUserLocationsDialog() {
		return userLocationsDialog;
	}
	
	/**
	 * These setters let other classes replace or clear a cached dialog; setting a field to null
	 * makes the next show call build a new one.
	 */
	static void setDebugDialog(Dialog debugDialog) {
		DialogHelper.debugDialog = debugDialog;
	}
	
	static void setInfoDialog(Dialog infoDialog) {
		DialogHelper.infoDialog = infoDialog;
	}
	
	static void setEditLocationDialog(Dialog editLocationDialog) {
		DialogHelper.editLocationDialog = editLocationDialog;
	}
	
	static void setUserLocationsDialog(Dialog userLocationsDialog) {
		DialogHelper.userLocationsDialog = userLocationsDialog;
	}
	
	/**
	 * Shows a single-line text prompt. On OK the typed text is matched as a command against the
	 * activity's entitlements and ad manager, and text that matches no command only closes the
	 * prompt.
	 */
	public static void showDebugDialog(final MainActivity activity) {
		if (debugDialog == null) {
			final FrameLayout layout = new FrameLayout(activity);
			final EditText input = new EditText(activity);
			input.setSingleLine(true);
			input.setGravity(Gravity.CENTER);
			layout.addView(input, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setView(layout);
			dialog.setTitle("Debug");
			dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The field is cleared before the command runs, so the next call builds a new
					// prompt with an empty input field.
					debugDialog = null;
					String cmd = input.getText().toString();
					// Only the "ad" command uses the tokens; the other commands compare the whole
					// text, so for example "log " with a trailing space matches none of them.
					String[] cmdArgs = cmd.split(" ");
					if (cmd.equals("log")) {
						DialogHelper.showInfoList(activity, R.drawable.icon, activity.getEntitlements().getMessages());
					} else if (cmd.equals("own")) {
						// Listing and restoring purchases run only once the entitlements report
						// ready; otherwise the command is dropped without any message.
						if (activity.getEntitlements().isReady()) {
							DialogHelper.showInfoList(activity, R.drawable.icon, activity.getEntitlements().getAllPurchases().keySet());
						}
					} else if (cmd.equals("restore")) {
						if (activity.getEntitlements().isReady()) {
							activity.getEntitlements().restorePurchases();
							DialogHelper.showInfoResource(activity, R.drawable.icon, R.string.billing_request_restore_in_progress);
						}
					} else if (cmd.equals("adlog")) {
						String log = activity.getAdManager().describe();
						showInfo(activity, R.drawable.info, log);
					} else if (cmdArgs.length > 1 && cmdArgs[0].equals("ad")) {
						AdManager manager = activity.getAdManager();
						String type = cmdArgs[1].toUpperCase();
						if (type.equals("RESET")) {
							manager.loadConfigFromResources();
							manager.destroyAd();
							manager.setBannerVisible(true);
						} else if (AdManager.AdType.isValid(type)) {
							manager.parseConfig("ALL:0," + type + ":100");
							manager.destroyAd();
							manager.setBannerVisible(true);
						}
					}
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					debugDialog = null;
				}
			});
			debugDialog = dialog.create();
		}
		debugDialog.show();
	}
	
	/**
	 * Resolves the string resource and passes the text on to showInfo.
	 */
	public static void showInfoResource(Context context, int iconResId, int messageResId) {
		DialogHelper.showInfo(context, iconResId, context.getResources().getString(messageResId));
	}
	
	/**
	 * Builds a scrollable vertical layout with an optional icon above the message text, titled
	 * with the app name and version. An iconResId of 0 or below leaves out the icon, and a null
	 * message leaves the text empty.
	 */
	public static void showInfo(Context context, int iconResId, String message) {
		if (infoDialog == null) {
			final ScrollView scroll = new ScrollView(context);
			final LinearLayout layout = new LinearLayout(context);
			// Converts dp to pixels: on a density-2.0 screen, pad is 10 px and pad2, the icon's
			// side padding, is 40 px. The int cast truncates fractions.
			final int pad = (int) (5.0f * context.getResources().getDisplayMetrics().density);
			final int pad2 = (int) (20.0f * context.getResources().getDisplayMetrics().density);
			scroll.addView(layout);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(pad, pad, pad, pad);
			if (iconResId > 0) {
				ImageView image = new ImageView(context);
				image.setImageResource(iconResId);
				image.setPadding(pad2, 0, pad2, 0);
				layout.addView(image);
			}
			TextView textInfo = new TextView(context);
			if (message != null) {
				textInfo.setText(message);
			}
			layout.addView(textInfo);
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setView(scroll);
			dialog.setTitle(App.appName + " v" + App.versionName);
			dialog.setNeutralButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					infoDialog = null;
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					infoDialog = null;
				}
			});
			infoDialog = dialog.create();
		}
		infoDialog.show();
	}
	
	/**
	 * Appends a newline after each element, so ["a","b"] becomes "a\nb\n", and a null collection
	 * gives an empty message. Because of the unchecked cast, each element must be a String or the
	 * loop throws ClassCastException.
	 */
	public static void showInfoList(Context context, int iconResId, Collection messageList) {
		final StringBuilder builder = new StringBuilder();
		if (messageList != null) {
			for (String message : (Collection<String>) messageList) {
				builder.append(message).append("\n");
			}
		}
		DialogHelper.showInfo(context, iconResId, builder.toString());
	}
	
	/**
	 * A null location means saving creates a new USER location; otherwise the given object is
	 * edited in place. Fields are prefilled from the location, or from the device's default
	 * country and time zone when the location is null.
	 */
	public static void showEditLocationDialog(final MainActivity activity, final Location2 location) {
		if (editLocationDialog == null) {
			editLocationDialog = new Dialog(activity);
			// Android requires window features to be requested before setContentView; the left
			// icon itself can only be set after show, at the end of this method.
			editLocationDialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
			editLocationDialog.setTitle(App.appName + " - Edit Location");
			editLocationDialog.setContentView(R.layout.dialog_edit_location);
			editLocationDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					editLocationDialog = null;
				}
			});
			final Spinner countryList = (Spinner) editLocationDialog.findViewById(R.id.fieldCountry);
			// Each key has the form "region:country". The region part is matched here, and on save
			// both parts are stored separately.
			final List<String> countryCodes = Location2.listRegionKeysBySource(LocationSource.DEFINED);
			String defaultCountry = Locale.getDefault().getCountry();
			if (location != null) defaultCountry = location.getRegion();
			// Both the locale country and a location's region are rewritten from "GB" to "UK"
			// before being compared with the region part of the keys.
			if (defaultCountry.equals("GB")) defaultCountry = "UK";
			int defaultCountryIndex = -1;
			for (int i=0;i<countryCodes.size();i++) {
				String countryCode = countryCodes.get(i);
				// The first matching key wins; if none matches, the spinner keeps its initial
				// selection.
				if (countryCode.split(":")[0].equals(defaultCountry)) {
					defaultCountryIndex = i;
					break;
				}
			}
			final CountryAdapter countryAdapter = new CountryAdapter(activity, android.R.layout.simple_spinner_item, countryCodes);
			countryList.setAdapter(countryAdapter);
			if (defaultCountryIndex != -1) 
				countryList.setSelection(defaultCountryIndex);
			final Spinner timeZoneList = (Spinner) editLocationDialog.findViewById(R.id.fieldTimezone);
			final List<TimeZone> timeZones = Location2.listTimeZones();
			String defaultTimeZone = TimeZone.getDefault().getID();
			// A location whose time zone id is null falls back to the device's default zone.
			if (location != null) if (location.getTimeZoneId() != null) defaultTimeZone = location.getTimeZoneId();
			int defaultTimeZoneIndex = -1;
			for (int i=0;i<timeZones.size();i++) {
				TimeZone timeZone = timeZones.get(i);
				// There is no break here, so if several zones share the id, the last one is
				// selected.
				if (timeZone.getID().equals(defaultTimeZone)) defaultTimeZoneIndex = i;
			}
			TimeZoneAdapter timeZoneAdapter = new TimeZoneAdapter(activity, android.R.layout.simple_spinner_item, timeZones);
			timeZoneList.setAdapter(timeZoneAdapter);
			if (defaultTimeZoneIndex != -1) 
				timeZoneList.setSelection(defaultTimeZoneIndex);
			ImageView latitudeDirection = (ImageView) editLocationDialog.findViewById(R.id.fieldLatitudeDirection);
			// Toggles the sign of the latitude text by adding or removing a leading "-", so "51.5"
			// becomes "-51.5" and back again. The text is not parsed here.
			latitudeDirection.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					EditText latitude = (EditText) editLocationDialog.findViewById(R.id.fieldLatitude);
					if (latitude.getText().toString().startsWith("-")) {
						latitude.setText(latitude.getText().toString().substring(1));
					} else {
						latitude.setText("-" + latitude.getText().toString());
					}
				}
			});
			ImageView longitudeDirection = (ImageView) editLocationDialog.findViewById(R.id.fieldLongitudeDirection);
			// Applies the same sign toggle as above to the longitude field.
			longitudeDirection.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					EditText longitude = (EditText) editLocationDialog.findViewById(R.id.fieldLongitude);
					if (longitude.getText().toString().startsWith("-")) {
						longitude.setText(longitude.getText().toString().substring(1));
					} else {
						longitude.setText("-" + longitude.getText().toString());
					}
				}
			});
			final EditText cityName = (EditText) editLocationDialog.findViewById(R.id.fieldCityName);
			final EditText latitude = (EditText) editLocationDialog.findViewById(R.id.fieldLatitude);
			final EditText longitude = (EditText) editLocationDialog.findViewById(R.id.fieldLongitude);
			if (location != null) {
				cityName.setText(location.getCity());
				latitude.setText(String.valueOf(location.getCoordinates().getLatitude()));
				longitude.setText(String.valueOf(location.getCoordinates().getLongitude()));
			}
			Button cancel = (Button) editLocationDialog.findViewById(R.id.buttonCancel);
			// Cancel drops the edits and returns to the user locations list, whereas a back-press
			// cancel only closes the editor.
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					editLocationDialog.dismiss();
					editLocationDialog = null;
					showUserLocationsDialog(activity);
				}
			});
			Button save = (Button) editLocationDialog.findViewById(R.id.buttonOK);
			save.setOnClickListener(new View.OnClickListener() {
				// If the trimmed city is empty or either coordinate fails to parse as a double,
				// the handler returns and leaves the dialog open with no message.
				public void onClick(View v) {
					final String[] countrySplit = countryCodes.get(countryList.getSelectedItemPosition()).split(":");
					String cityText = cityName.getText().toString().trim();
					if (cityText.length() == 0) return;
					// The time zone is read from the tag of the spinner's selected item view,
					// which is cast to the TimeZone it holds.
					TimeZone tz = (TimeZone) timeZoneList.getSelectedView().getTag();
					double lat,lon;
					try {
						lat = Double.parseDouble(latitude.getText().toString());
						lon = Double.parseDouble(longitude.getText().toString());
					} catch (NumberFormatException e) {
						return;
					}
					if (location == null) {
						// New entries are registered with Location2 as USER, so the list built
						// next by listBySource includes them.
						final Location2 newLocation = new Location2(countrySplit[0],countrySplit[1],cityText,false,tz,lat,lon,LocationSource.USER);
						Location2.register(newLocation);
						Log.info("Added new USER location "+newLocation.getFullName());
					} else {
						location.setRegion(countrySplit[0]);
						location.setCountry(countrySplit[1]);
						location.setCity(cityText);
						location.setTimeZone(tz);
						location.getCoordinates().setLatitude(lat);
						location.getCoordinates().setLongitude(lon);
						// Normalization runs after both coordinates are set, so it works on the
						// new latitude and longitude together.
						location.getCoordinates().normalize();
						Log.info("Updated USER location "+location.getFullName());
					}
					// The change is persisted through the activity's startup loader, then the list
					// is rebuilt so it shows the change.
					activity.getStartupLoader().save();
					editLocationDialog.dismiss();
					editLocationDialog = null;
					showUserLocationsDialog(activity);
				}
			});
		}
		editLocationDialog.show();
		editLocationDialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,android.R.drawable.ic_dialog_info);
	}
	
	/**
	 * Lists each USER location as a table row: flag and country, city, formatted raw time zone
	 * offset, coordinates, and an Edit button. Edit and New are enabled only when the pro purchase
	 * is owned, and the registeredOnly note is shown only when it is not.
	 */
	public static void showUserLocationsDialog(final MainActivity activity) {
		if (userLocationsDialog == null) {
			userLocationsDialog = new Dialog(activity);
			userLocationsDialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
			userLocationsDialog.setTitle(App.appName + " - User Locations");
			userLocationsDialog.setContentView(R.layout.dialog_user_locations);
			userLocationsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					userLocationsDialog = null;
				}
			});
			TextView registeredOnly = (TextView) userLocationsDialog.findViewById(R.id.registeredOnly);
			registeredOnly.setVisibility(activity.isProPurchased() ? View.GONE : View.VISIBLE);
			TableLayout locationList = (TableLayout) userLocationsDialog.findViewById(R.id.locationList);
			List<Location2> userLocations = Location2.listBySource(LocationSource.USER);
			for (Location2 location : userLocations) {
				TableRow locationEntry = new TableRow(activity);
				locationEntry.setGravity(Gravity.CENTER_VERTICAL);
				locationList.addView(locationEntry);
				TextView countryCell = new TextView(activity);
				// Scales the flag to the flagHeight dimension while keeping its aspect ratio; a
				// 60x40 flag with flagHeight 20 px gets width 30 px. Bounds are set explicitly
				// because setCompoundDrawables uses the drawable's bounds as given.
				Drawable flag = new BitmapDrawable(activity.getResources(),FlagCache.getInstance().getFlag(location.getRegion()));
				final float flagHeight = activity.getResources().getDimension(R.dimen.flagHeight);
				int flagWidth = (int) (flag.getIntrinsicWidth() * flagHeight / (float) flag.getIntrinsicHeight());
				flag.setBounds(0,0,flagWidth,(int) flagHeight);
				countryCell.setCompoundDrawables(flag,null,null,null);
				// The gap after the flag is a third of its height, and each cell gets 8 dp of side
				// padding.
				countryCell.setCompoundDrawablePadding((int) (flagHeight / 3.0f));
				final int countryCellPadding = (int) ((activity.getResources().getDisplayMetrics().density) * 8.0f);
				countryCell.setPadding(countryCellPadding,0,countryCellPadding,0);
				countryCell.setText(location.getCountry());
				locationEntry.addView(countryCell);
				TextView cityCell = new TextView(activity);
				cityCell.setPadding(countryCellPadding, 0, countryCellPadding, 0);
				// City names wider than 120 dp are cut to one line that ends in an ellipsis.
				cityCell.setMaxWidth((int) (activity.getResources().getDisplayMetrics().density * 120.0f));
				cityCell.setEllipsize(TextUtils.TruncateAt.END);
				cityCell.setSingleLine();
				cityCell.setText(location.getCity());
				locationEntry.addView(cityCell);
				TextView offsetCell = new TextView(activity);
				offsetCell.setPadding(countryCellPadding, 0, countryCellPadding, 0);
				offsetCell.setText(TimeZones.formatOffset(location.getRawOffset()));
				locationEntry.addView(offsetCell);
				TextView coordinatesCell = new TextView(activity);
				coordinatesCell.setPadding(countryCellPadding, 0, countryCellPadding, 0);
				coordinatesCell.setText(location.getCoordinates().formatLatitude()+"\n"+location.getCoordinates().formatLongitude());
				locationEntry.addView(coordinatesCell);
				Button editBtn = new Button(activity);
				editBtn.setBackgroundResource(R.drawable.editbtn);
				editBtn.setText("Edit");
				editBtn.setEnabled(activity.isProPurchased());
				// The tag carries the row's location, and the click handler reads it back from the
				// clicked view.
				editBtn.setTag(location);
				editBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						userLocationsDialog.dismiss();
						userLocationsDialog = null;
						Button btn = (Button) v;
						Location2 editLocation = (Location2) btn.getTag();
						showEditLocationDialog(activity,editLocation);
					}
				});
				locationEntry.addView(editBtn);
				Log.info("added row for location "+location.getFullName());
			}
			Button newBtn = (Button) userLocationsDialog.findViewById(R.id.buttonNew);
			newBtn.setEnabled(activity.isProPurchased());
			newBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					userLocationsDialog.dismiss();
					userLocationsDialog = null;
					// Passing null opens the editor in create mode.
					showEditLocationDialog(activity,null);
				}
			});
			Button closeBtn = (Button) userLocationsDialog.findViewById(R.id.buttonClose);
			closeBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					userLocationsDialog.dismiss();
					userLocationsDialog = null;
				}
			});
		}
		userLocationsDialog.show();
		// As in the editor, the left icon is set only after show, once the window feature has been
		// requested.
		userLocationsDialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,android.R.drawable.ic_dialog_info);
	}
}
