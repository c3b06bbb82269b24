package app.core;

/**
 * Display settings; the defaults below apply until values are loaded and loaded is set.
 */
public class DaylightSettings {
   /**
    * Entry i labels TWILIGHT_ANGLES[i], so both arrays must keep the same length and order.
    */
   public static final String[] TWILIGHT_LABELS = new String[]{"None", "Civil (6°)", "Nautical (12°)", "Astronomical (18°)"};
   /**
    * Sun altitudes in degrees below the horizon, e.g. index 2 is -12 for nautical twilight.
    */
   public static final double[] TWILIGHT_ANGLES = new double[]{0.0, -6.0, -12.0, -18.0};
   public static final double[] LATITUDE_STEPS = new double[]{0.0, 10.0, 23.45, 40.0, 60.0, 90.0};
   /**
    * -0.83 degrees is the usual sunrise/sunset altitude allowing for refraction and the sun's
    * radius.
    */
   public static final double[] SUN_ALTITUDES = new double[]{0.0, -0.83, -6.0, -12.0, -18.0, -24.0, -45.0};
   private MapType mapType;
   /**
    * Public and also settable through setTimeReference.
    */
   public TimeReference timeReference;
   private boolean useLocalTime;
   private boolean showLabels;
   private boolean showGrid;
   private boolean showDaylight;
   private boolean showTwilight;
   private boolean showMoon;
   private boolean showTime;
   private boolean loaded;
   private int zoom;
   private int spacing;
   private int mode;

   public DaylightSettings() {
      this.mapType = MapType.NATURAL;
      this.timeReference = TimeReference.GREENWICH;
      this.useLocalTime = false;
      this.showLabels = true;
      this.showGrid = true;
      this.showDaylight = true;
      this.showTwilight = false;
      this.showMoon = false;
      this.showTime = false;
      this.loaded = false;
      this.zoom = 1;
      this.spacing = 2;
      this.mode = 1;
   }

   /**
    * No range check; callers must pass a valid zoom.
    */
   public void setZoom(int zoom) {
      this.zoom = zoom;
   }

   public TimeReference getTimeReference() {
      return this.timeReference;
   }

   public MapType getMapType() {
      return this.mapType;
   }

   public int getSpacing() {
      return this.spacing;
   }

   public int getMode() {
      return this.mode;
   }

   public int getZoom() {
      return this.zoom;
   }

   public boolean isLoaded() {
      return this.loaded;
   }

   public boolean isShowTwilight() {
      return this.showTwilight;
   }

   public boolean isShowLabels() {
      return this.showLabels;
   }

   public boolean isShowMoon() {
      return this.showMoon;
   }

   public boolean isShowDaylight() {
      return this.showDaylight;
   }

   public boolean isUseLocalTime() {
      return this.useLocalTime;
   }

   public boolean isShowGrid() {
      return this.showGrid;
   }

   public boolean isShowTime() {
      return this.showTime;
   }

   /**
    * True only for the default pair spacing 2 and mode 1.
    */
   public boolean isSunMode() {
      return this.spacing == 2 && this.mode == 1;
   }

   public void setTimeReference(TimeReference timeReference) {
      this.timeReference = timeReference;
   }

   public void setMapType(MapType mapType) {
      this.mapType = mapType;
   }

   public void setSpacing(int spacing) {
      this.spacing = spacing;
   }

   public void setLoaded(boolean loaded) {
      this.loaded = loaded;
   }

   public void setShowTwilight(boolean showTwilight) {
      this.showTwilight = showTwilight;
   }

   public void setShowLabels(boolean showLabels) {
      this.showLabels = showLabels;
   }

   public void setShowMoon(boolean showMoon) {
      this.showMoon = showMoon;
   }

   public void setShowDaylight(boolean showDaylight) {
      this.showDaylight = showDaylight;
   }

   public void setUseLocalTime(boolean useLocalTime) {
      this.useLocalTime = useLocalTime;
   }

   public void setShowGrid(boolean showGrid) {
      this.showGrid = showGrid;
   }

   public void setShowTime(boolean showTime) {
      this.showTime = showTime;
   }

   public void setMode(int mode) {
      this.mode = mode;
   }
}
