package com.melmerel.daylight;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.billing.BillingAccess;
import app.core.BillingService;
import app.core.DaylightSettings;
import app.core.InitListener;
import app.core.MapType;
import app.core.PropertiesLoader;
import app.core.UriResolver;
import app.location.Location2;
import app.location.SunModel;

import logging.Log;

import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Main launch Activity. Also starts and manages related
 * objects.
 */
public class MainActivity extends AppCompatActivity implements LocationListener {

  /**
   * Labels for the time steps in timeStepMinutes.
   */
  public static final String timeStepLabels[] = { "-1 day", "-1 hr",
    "-20 min", "-4 min", "-1 min", "stop",
    "+1 min", "+4 min", "+20 min", "+1 hr",
  "+1 day" };

  /** Time steps in minutes */
  public static final double timeStepMinutes[] = { 
    -1440d, -60d, -20d, -4d, -1d, 
     0d,     1d,  4d, 20d, 60d, 1440d };

  /** only log warnings and errors */
  static {
    Logger.getLogger("").setLevel(Level.WARNING);
  }

  /** Activity-level handle used to start location object processing */
  private LocationStore startupLoader;

  private Toast toast;

  private DaylightSettings mapSettings;

  private UriResolver marketLinks;

  private PropertiesLoader updateManager;

  private BillingService entitlements;

  private AdManager adManager;

  private Handler titleHandler = new TitleHandler();

  private Handler screenHandler = new ScreenHandler();

  private SunModel locationSelection = new SunModel();

  private Location lastLocation;

  /**
   * Index 5 is the "stop" entry (0 minutes) in both arrays; the two arrays must keep the same
   * length and order.
   */
  private int timeStepIndex = 5;

  private boolean fullScreen;

  private boolean realTime = true;

  private String recentChanges;

  private boolean isFirstRun;

  private final int LOCATION_REQUEST_CODE = 101;

  /** Initialize model objects and Activity-level references on UI thread */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // hide the status bar to give more room to view
    getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setIcon(R.drawable.ic_action_about);

    // initialize objects
    adManager = new AdManager(this);
    marketLinks = new UriResolver(this);
    mapSettings = new DaylightSettings();

    // restore user settings
    loadPreferences();

    // clear the locations in case they are already loaded;
    // otherwise do not load data until saved preferences are loaded too
    Location2.clearAll();

    // load locations from file
    startupLoader = new LocationStore(this);
    startupLoader.load(
        new LocationStore.LoadListener() {

          @Override
          public void onLoaded() {
            // The layout is only set once locations have loaded, because resetState and
            // requestLocationPermission look up views and locations that need both.
            showMainView();
            resetState();
            requestLocationPermission();
          } 

        });

    // track usage
    ((App) getApplication()).trackView("/start");

    entitlements = BillingAccess.getProvider();
    entitlements.init(this, 
        new InitListener() {

      /** Force the main site view to be redrawn so that the ad banner disappears */
      @Override
      public void onUpdated() {
        Message m = Message.obtain();
        // Billing initialisation may call back off the UI thread; posting to the handler rebuilds
        // the view on the thread that owns it.
        screenHandler.sendMessage(m);
      }

    });

  }

  public void requestLocationPermission() {
    int permissionCheck = ContextCompat.checkSelfPermission(this, 
        Manifest.permission.ACCESS_COARSE_LOCATION);
    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
      requestLocation();
    } else {
      ActivityCompat.requestPermissions(this,
          new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
          LOCATION_REQUEST_CODE);
    }
  }

  private void requestLocation() {
    // get location, if available
    startLocationUpdates();
    // restore map location from the previous session
    loadLocationPreferences();
    
    LocationManager manager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
    try {
      // lastLocation is refreshed after loadLocationPreferences has already run, so this value
      // only affects later calls such as a Reset.
      lastLocation = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    } catch (SecurityException e) {
      Log.error("location permission", e);
    }
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);

    // add menu items
    int orderInCategory = 0;
    menu.add(Menu.NONE, 0, orderInCategory++,
        "Info")
        .setIcon(android.R.drawable.ic_menu_info_details)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

    menu.add(Menu.NONE, 1, orderInCategory++,
        "Options")
        .setIcon(android.R.drawable.ic_menu_preferences)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

    menu.add(Menu.NONE, 2, orderInCategory++,
        "More")
        .setIcon(R.drawable.menu_more)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

    menu.add(Menu.NONE, 3, orderInCategory++,
        "Visit web page")
        .setIcon(android.R.drawable.ic_menu_view)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

    menu.add(Menu.NONE, 4, orderInCategory++,
        "Reset")
        .setIcon(android.R.drawable.ic_menu_revert)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

    menu.add(Menu.NONE, 5, orderInCategory++,
        "Exit")
        .setIcon(R.drawable.menu_exit)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

    return true;
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();

    adManager.destroyAd();
    entitlements.destroy();
    ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // Only the first press is handled, so a held key does not step through several states.
    if (keyCode == KeyEvent.KEYCODE_BACK	&&
        event.getRepeatCount() == 0) {

      // try to leave full screen
      if (fullScreen) {
        setFullScreen(false);
        return true;
      }

      // try to hide the main view panel
      MainView mainView = (MainView) this.findViewById(R.id.mainView);
      if (mainView != null) {
        if (mainView.hidePanel()) {
          return true;
        }
      }
    }

    return super.onKeyDown(keyCode, event);
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // the main view may be missing, so it is checked before use
    MainView mainView = (MainView) this.findViewById(R.id.mainView);

    switch (item.getItemId()) {

    case 0: // Info
    {
      if (mainView != null) {
        mainView.showHelp();
      }
      return true;
    }

    case 1: { // Options
      if (mainView != null) {
        mainView.showOptions();
      }
      return true;
    }

    case 2: { // More
      if (mainView != null) {
        mainView.showMore();
      }
      return true;
    }

    case 3: { // Visit web page
      showUri("/webpage", marketLinks.getWebsiteUri());
      return true;
    }

    case 4: { // Reset
      resetState();
      return true;
    }

    case 5: { // Exit
      exitApp();
      return true;
    }


    }

    return false;
  }


  @Override
  protected void onPause() {
    super.onPause();

    entitlements.pause();

    // save user settings
    savePreferences();
    saveLocationPreferences();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[],
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
    case LOCATION_REQUEST_CODE: {
      // An empty result array, which happens when the request is interrupted, is handled the same
      // as a denial.
      if (grantResults.length > 0 &&
          grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        requestLocation();
      } else {
        // if permission is denied to access location then use a map location
        // from a previous session or the default if none is stored
        loadLocationPreferences();
      }
    }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    entitlements.resume();
  }

  @Override
  protected void onStart() {
    super.onStart();

    entitlements.start();
  }

  public void updateTitle() {

    // get the title string from resources
    StringBuffer buffer = new StringBuffer(
        this.getResources().getString(R.string.app_name));

    // add user location to title
    buffer.append(" - ");
    String timeZoneName = "";
    // Without a selected location, the title keeps an empty city and time zone name but still
    // shows the date and time.
    if (locationSelection.getLocation() != null) {
      timeZoneName = locationSelection.getLocation().getTimeZoneName(
          locationSelection.getLocalTime().getTime());
      buffer.append(locationSelection.getLocation().getCity());
    }

    // add the time and calendar date to the title
    buffer.append(" - ");
    buffer.append(locationSelection.getLocalTime().formatDate() + 
        " " + locationSelection.getLocalTime().formatTime());
    buffer.append(" " + timeZoneName);

    // queue the title update
    Message m = Message.obtain();
    Bundle b = new Bundle();
    b.putString("title", buffer.toString());
    m.setData(b);
    // The title goes through a handler so updateTitle can be called from any thread; only the
    // handler's thread touches the Activity title.
    titleHandler.sendMessage(m);
  }

  private class TitleHandler extends Handler {
    @Override
    public void handleMessage(Message m) {
      if (m.getData().getString("title") != null) {
        MainActivity.this.setTitle(m.getData().getString("title"));
      }
    }
  }

  private class ScreenHandler extends Handler {
    @Override
    public void handleMessage(Message m) {
      Log.debug("ScreenUpdateHandler payVersion=" + 
          MainActivity.this.isProPurchased());
      
      MainActivity.this.showMainView();
      
      // showMainView replaced the layout, so the map view is looked up again before it is resumed.
      MapView mapView = (MapView) findViewById(R.id.mapView);
      mapView.resume();
    }
  }

  /** General methods for interacting with Daylight from Activities, Views and Controllers */ 

  /**
   * Launch the given package and class using the given intent.
   * @param packageId The id of the package to launch
   * @param className The class name to launch
   */
  public void launchApp(String packageId, String className) {

    // create a generic Intent (not specific to a class)
    Intent intent = new Intent(Intent.ACTION_MAIN);

    // specify the desired package and class name
    intent.setComponent(new ComponentName(packageId, className));

    // attempt to resolve the Intent on the device;
    // if the activity resolver fails to find the activity
    // then show the app in the market for download and install
    PackageManager pm = this.getPackageManager();
    List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

    // An empty result means the target is not installed, so the store page (or a share link) opens
    // instead.
    if (activities.size() > 0) {
      // launch the app if it exists
      this.startActivity(intent);
    } else {

      // either view the app in the market or share it via an intent
      Uri uri = marketLinks.getProductUri(packageId);
      if (uri == null) {
        uri = marketLinks.getShareUri(packageId);
      }

      // open in activity view...
      showUri("/marketapp-" + packageId, uri);
    } 
  }

  /**
   * Used to show external web pages from the scope of controllers, listeners
   * and abstract activities that are called within the Daylight app.
   * @param view The name under which the usage is tracked.
   * @param uri The page target Uri.
   */
  public void showUri(String view, Uri uri) {
    Log.debug("Show Uri " + view + " : " + uri);

    // track usage
    ((App) getApplication()).trackView(view);
    
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
        Intent.FLAG_ACTIVITY_CLEAR_TOP |
        Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

    PackageManager pm = this.getPackageManager();
    List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    // With no handler for the Uri, nothing is launched and the request is dropped without a
    // message; the view is still tracked.
    if(activities.size() > 0){
      this.startActivity(intent);
    }
  }

  /**
   * Revert options to default values on the main Activity when user
   * chooses to reset the program.
   */
  private void resetState() {
    resetMapDefaults();
    timeStepIndex = 5;
    realTime = true;

      // Passing nulls skips the saved country and city, so a reset goes to the phone location if
      // there is a fix, otherwise the default.
      setInitialLocation(null, null);
      
    MainView mainView = (MainView) findViewById(R.id.mainView);
    mainView.updateSunButton();

    MapView mapView = (MapView) findViewById(R.id.mapView);
    mapView.requestReset();
  }

  public void showToast(String string) {
    // ensure that only one toast is being displayed
    if (toast!=null){
      toast.cancel();
    }

    toast = Toast.makeText(MainActivity.this, string,
        Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,
        0, 0);
    toast.show();      
  }

  private void showMainView() {
    Log.debug("showMainView");
    setContentView(R.layout.main);

    ViewGroup viewGroup = (ViewGroup) findViewById(R.id.content_group);
    adManager.setContainer(viewGroup);
    // Pro purchasers get no banner; this is rechecked each time the main layout is rebuilt.
    adManager.setBannerVisible(!isProPurchased());
    
    MainView mainView = (MainView) findViewById(R.id.mainView);
    mainView.setupButtons();
    
  }

  private void showFullScreenView() {
    Log.debug("showFullScreenView");
    setContentView(R.layout.fullscreen);
  }


  public LocationStore getStartupLoader() {
    return startupLoader;
  }

  /**
   * Update the map preferences for default display mode, map selection, etc.
   */
  private void loadPreferences() {
    Log.debug("loadPreferences");
    SharedPreferences settings = this.getSharedPreferences(
        "preferences", MODE_PRIVATE);

    // get the stored data
    String version = settings.getString(
        "version", null);
    isFirstRun = (version==null);
    
    String mapTypeName = settings.getString("mapType", null);
    if (mapTypeName != null) {
      this.mapSettings.setMapType(MapType.valueOf(mapTypeName)); 
    } else {
      // try the integer-based attribute from earlier versions
      int mapIndex = settings.getInt("mapSelection", 2);
      // An index saved by an earlier version must lie within MapType.values(); a stored value
      // outside that range throws here. The fallback 2 picks the third constant when neither key
      // exists.
      this.mapSettings.setMapType(MapType.values()[mapIndex]);
    }
    
    boolean showInfo = settings.getBoolean(
        "showInfo", mapSettings.isShowInfo());
    this.mapSettings.setShowInfo(showInfo);

    boolean showSun = settings.getBoolean(
        "showSun", mapSettings.isShowSun());
    this.mapSettings.setShowSun(showSun);

    boolean showMoon = settings.getBoolean(
        "showMoon", mapSettings.isShowMoon());
    this.mapSettings.setShowMoon(showMoon);

    boolean showCities = settings.getBoolean(
        "showCities", mapSettings.isShowCities());
    this.mapSettings.setShowCities(showCities);

    boolean showEquator = settings.getBoolean(
        "showEquator", mapSettings.isShowEquator());
    this.mapSettings.setShowEquator(showEquator);

    boolean showTropics = settings.getBoolean(
        "showTropics", mapSettings.isShowTropics());
    this.mapSettings.setShowTropics(showTropics);

    boolean showArctics = settings.getBoolean(
        "showArctics", mapSettings.isShowArctics());
    this.mapSettings.setShowArctics(showArctics);

    int sunTwilight = settings.getInt(
        "sunTwilight", mapSettings.getTwilightIndex());
    this.mapSettings.setTwilightIndex(sunTwilight);
    // The twilight index is read back from mapSettings after it is set and must be a valid index
    // into TWILIGHT_ANGLES.
    locationSelection.setTwilightAngle(
        DaylightSettings.TWILIGHT_ANGLES[mapSettings.getTwilightIndex()]);

    long propertyUpdate = settings.getLong(
        "loadPropertiesTime", 0);

    for (AdManager.AdType type : AdManager.AdType.values()) {
      int priority = settings.getInt(
          "adType_"+type.name(), -1);
      // A stored value of -1, or a missing key, leaves the AdManager's own priority for that type
      // in place.
      if (priority>=0) {
        adManager.setPriority(type, priority);
      }
    }

    String adSettings = settings.getString(
        "appsAvailable", null);
    if (adSettings != null) {
      adManager.setAdSettings(adSettings);
    }

    this.recentChanges = settings.getString("recentChanges",
        null);
    
    // if the app version has changed since the last run then load all files again silently 
    if (version==null || !version.equals(App.versionName)) {
      propertyUpdate = 0;
    }
    updateManager = new PropertiesLoader(MainActivity.this,
        propertyUpdate);

    // schedule the update to run a few seconds after start
    final Handler handler = new Handler();
    // The fetch is delayed 4000 ms so it runs after onCreate has returned; the Handler is built on
    // the UI thread, so the Runnable also runs on the UI thread.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        updateManager.fetchProperties();
      }
    }, 4000);

  }

  /**
   * Persist map preferences for default display mode, map selection, etc.
   */
  private void savePreferences() {
    Log.debug("savePreferences");
    SharedPreferences settings = this.getSharedPreferences(
        "preferences", MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();

    // set attributes
    editor.putString("version", App.versionName);
    // Writing mapType and removing mapSelection means the next loadPreferences reads the enum
    // name, so the older integer key is only consulted once after an upgrade.
    editor.putString("mapType", this.mapSettings.getMapType().name());
    editor.remove("mapSelection");
    editor.putBoolean("showInfo", mapSettings.isShowInfo());
    editor.putBoolean("showSun", mapSettings.isShowSun());
    editor.putBoolean("showMoon", mapSettings.isShowMoon());
    editor.putBoolean("showCities", mapSettings.isShowCities());
    editor.putBoolean("showEquator", mapSettings.isShowEquator());
    editor.putBoolean("showTropics", mapSettings.isShowTropics());
    editor.putBoolean("showArctics", mapSettings.isShowArctics());
    editor.putInt("sunTwilight", mapSettings.getTwilightIndex());

    for (AdManager.AdType type : AdManager.AdType.values()) {
      editor.putInt("adType_"+type.name(), adManager.getPriority(type));
    }

    editor.putString("appsAvailable", adManager.getAdSettings());
    editor.putString("recentChanges", this.recentChanges);
    // updateManager is created in loadPreferences during onCreate, so it is set before onPause can
    // reach this line.
    editor.putLong("loadPropertiesTime", this.updateManager.getLastUpdate());

    // Commit the edits!
    editor.commit();
  }

  /**
   * Load location preference from a previous session of using the app
   */
  private void loadLocationPreferences() {
    Log.debug("loadLocationPreferences");

    SharedPreferences settings = this.getSharedPreferences(
        "preferences", MODE_PRIVATE);

    String country = settings.getString(
        "locationCountry", null);
    String city = settings.getString(
        "locationCity", null);
    setInitialLocation(country, city);
  }

  /**
   * Save location preferences from the last session of using the app
   */
  private void saveLocationPreferences() {
    // With no selection, nothing is written, so the last saved city stays in place.
    if (locationSelection.getLocation() != null) {
      Log.debug("saveLocationPreferences " +
          locationSelection.getLocation().getFullName());
      SharedPreferences settings = this.getSharedPreferences(
          "preferences", MODE_PRIVATE);
      SharedPreferences.Editor editor = settings.edit();

      // set attributes
      editor.putString("locationCountry", locationSelection.getLocation().getCountry());
      editor.putString("locationCity", locationSelection.getLocation().getCity());

      // Commit the edits!
      editor.commit();
    }
  }

  private void setInitialLocation(String country, String city) {
    Log.debug("setInitialLocation " + country + " " + city);

    // Locking on Location2.class keeps the lookups below consistent with any other code that locks
    // the shared location registry in the same way.
    synchronized (Location2.class) {

      Location2 location = null;

      // lookup country/city from saved preferences if available
      if (country!=null) {
        location = Location2.findLocation(country, city);
      }

      // The CURRENT entry is only used when a device fix has been received; otherwise a stale
      // phone entry could be selected with no fix behind it.
      if (location==null && lastLocation!=null) {
        // if a more specific location is not specified then default to the phone's own location
        location = Location2.findFirstBySource(Location2.LocationSource.CURRENT);
      }

      if (location==null) {
        // fall back to the default location
        location = Location2.findLocation(null, null);
      }

      locationSelection.setLocation(location);
      if (location!=null) {
        Log.debug("Set location to " + locationSelection.getLocation().getFullName());
      }
    }
  }

  /**
   * Start monitoring the network location if it is available
   */
  private void startLocationUpdates() {

    // See if a location provider is available
    try {
      LocationManager manager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

      Location phoneLocation = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
      if (phoneLocation != null) {
        onLocationChanged(phoneLocation);
      }
      // Updates arrive at most every 1000 ms and only after moving 500 metres. This Activity is
      // the listener until onDestroy unregisters it.
      manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
          1000L,
          500.0F,
          this);
    } catch (IllegalArgumentException e) {
      Log.error("Unable to access LocationManager", e);
    } catch (SecurityException e) {
      Log.error("Unable to access LocationManager", e);
    }
  }


  /** Used for receiving notifications from the LocationManager when location receiver is active */
  @Override
  public void onLocationChanged(Location location) {

    if (location != null) {

      lastLocation = location;

      double latitude = location.getLatitude();
      double longitude = location.getLongitude();

      Location2 phoneLocation;
      // The first CURRENT entry is updated in place, so at most one phone location is registered
      // by this method. Its time zone is fixed at the device default when it is created.
      phoneLocation = Location2.findFirstBySource(Location2.LocationSource.CURRENT);
      if (phoneLocation != null) {
        phoneLocation.getCoordinates().setLatitude(latitude);
        phoneLocation.getCoordinates().setLongitude(longitude);
      } else {
        // add as the first phone location
        phoneLocation = new Location2("", "phone location", "phone location", false,
            TimeZone.getDefault(), latitude, longitude, Location2.LocationSource.CURRENT);
        Location2.register(phoneLocation);
      }

      Log.debug("current location set to " + longitude + "," + latitude);
    }
  }

  /** Not used */
  @Override
  public void onProviderDisabled(String provider) { }

  /** Not used */
  @Override
  public void onProviderEnabled(String provider) {}

  /** Not used */
  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {}

  /* Getters and setters */

  public Location getLastLocation() {
    return lastLocation;
  }

  public double getTimeStep() {
    return timeStepMinutes[timeStepIndex];
  }

  public void increaseTimeStep() {
    setRealTime(false);
    // The index stays within 0..length-1, so at +1 day a further increase only clears real time
    // and shows no toast.
    if (timeStepIndex < timeStepMinutes.length-1) {
      timeStepIndex++;
      showToast("Time step set to "+timeStepLabels[timeStepIndex]);
    }
  }

  public void decreaseTimeStep() {
    // Any manual step change leaves real-time mode, even when the index is already at the end of
    // the range.
    setRealTime(false);
    if (timeStepIndex > 0) {
      timeStepIndex--;
      showToast("Time step set to "+timeStepLabels[timeStepIndex]);
    }
  }

  public void resetTimeStep() {
    timeStepIndex = 5;
    showToast("Time step set to "+timeStepLabels[timeStepIndex]);
  }

  /**
   * Turning real time on also puts the step back to stop; turning it off keeps the current step.
   */
  public void setRealTime(boolean realTime) {
    this.realTime = realTime;
    if (realTime) {
      timeStepIndex = 5;
      showToast("Set to Real Time");
    }
  }

  public AdManager getAdManager() {
    return adManager;
  }

  public SunModel getLocationSelection() {
    return locationSelection;
  }

  public boolean isNetworkAvailable() {

    ConnectivityManager manager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
    boolean isAvailable = false;
    if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
      isAvailable = true;
    }

    return isAvailable;
  }


  public BillingService getEntitlements() {
    return entitlements;
  }

  public boolean isProPurchased() {
    return (entitlements.isPurchased("pro") );
  }

  public DaylightSettings getMapSettings() {
    return mapSettings;
  }

  public UriResolver getMarketLinks() {
    return marketLinks;
  }

  public void resetMapDefaults() {
    mapSettings.setTiltIndex(2);
    mapSettings.setHorizonIndex(1);
    locationSelection.setObliquity(DaylightSettings.TILT_ANGLES[2]);  
    locationSelection.setHorizonAngle(DaylightSettings.SUN_ALTITUDES[1]);  
  }

  public boolean isFullScreen() {
    return fullScreen;
  }

  public void setFullScreen(boolean fullScreen) {

    boolean isChanged = false;

    // Setting the current value again does nothing, so the layout is not rebuilt.
    if (this.fullScreen != fullScreen) {
      this.fullScreen = fullScreen;
      isChanged = true;
    }

    if (isChanged) {

      // retain previous view position when switching views in case the user wants to inspect
      // a full-screen image in more detail
      MapView mapView = (MapView) this.findViewById(R.id.mapView);
      // Zoom and offsets are copied before setContentView replaces the MapView, then applied to
      // the new instance.
      float previousZoom = mapView.getZoom();
      int previousOffsetx = mapView.getOffsetx();
      int previousOffsety = mapView.getOffsety();

      // either way they choose, force a reload of the view
      if (fullScreen) {
        this.showFullScreenView();
      } else {
        this.showMainView();
      }

      // have to rediscover the view after switching layouts
      mapView = (MapView) this.findViewById(R.id.mapView);
      mapView.setZoom(previousZoom);
      mapView.setOffsetx(previousOffsetx);
      mapView.setOffsety(previousOffsety);
      mapView.resume();
    }
  }

  public void exitApp() {
    Log.info("Exit Daylight");
    ((App)this.getApplication()).dispatchTracker();
    this.finish();
  }

  public boolean isRealTime() {
    return realTime;
  }

  public String getRecentChanges() {
    return recentChanges;
  }

  public void setRecentChanges(String recentChanges) {
    this.recentChanges = recentChanges;
  }

}
