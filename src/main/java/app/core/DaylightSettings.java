/*
 * Holds the map's display choices as a mutable bean whose defaults are set in the constructor.
 * Twilight, tilt and horizon choices are stored as int indexes rather than degrees. For twilight
 * the index selects both the TWILIGHT_ANGLES entry and the matching TWILIGHT_LABELS entry; for
 * example, index 3 gives -18.0 and Astronomical (18°). isSunMode reads the tilt and horizon
 * indexes together, so it changes whenever either setter moves off its default.
 */
package app.core;

/**
 * Display settings, with the defaults set below.
 */
public class DaylightSettings {
   /**
    * Display names for TWILIGHT_ANGLES, paired by position, so both arrays must keep the same
    * length and order.
    */
   public static final String[] TWILIGHT_LABELS = new String[]{"None", "Civil (6°)", "Nautical (12°)", "Astronomical (18°)"};
   public static final double[] TWILIGHT_ANGLES = new double[]{0.0, -6.0, -12.0, -18.0};
   public static final double[] TILT_ANGLES = new double[]{0.0, 10.0, 23.45, 40.0, 60.0, 90.0};
   public static final double[] SUN_ALTITUDES = new double[]{0.0, -0.83, -6.0, -12.0, -18.0, -24.0, -45.0};
   private MapType mapType;
   public TimeReference timeReference;
   private boolean useLocalTime;
   private boolean showInfo;
   private boolean showSun;
   private boolean showMoon;
   private boolean showCities;
   private boolean showEquator;
   private boolean showTropics;
   private boolean showArctics;
   /**
    * Valid values are 0 to 3, one per entry of the twilight tables; the default 1 means -6
    * degrees.
    */
   private int twilightIndex;
   /**
    * isSunMode compares this with 2.
    */
   private int tiltIndex;
   /**
    * isSunMode compares this with 1.
    */
   private int horizonIndex;

   /**
    * Defaults: natural map, Greenwich reference, local time off, info, sun and moon shown, cities
    * and latitude lines hidden.
    */
   public DaylightSettings() {
      this.mapType = MapType.NATURAL;
      this.timeReference = TimeReference.GREENWICH;
      this.useLocalTime = false;
      this.showInfo = true;
      this.showSun = true;
      this.showMoon = true;
      this.showCities = false;
      this.showEquator = false;
      this.showTropics = false;
      this.showArctics = false;
      // Index 1 picks -6.0, labelled Civil (6°).
      this.twilightIndex = 1;
      // With horizon 1 below, a new instance starts with isSunMode true.
      this.tiltIndex = 2;
      this.horizonIndex = 1;
   }

   /**
    * No range check; callers must pass a valid index into TWILIGHT_ANGLES.
    */
   public void setTwilightIndex(int twilightIndex) {
      this.twilightIndex = twilightIndex;
   }

   public TimeReference getTimeReference() {
      return this.timeReference;
   }

   public MapType getMapType() {
      return this.mapType;
   }

   public int getTiltIndex() {
      return this.tiltIndex;
   }

   public int getHorizonIndex() {
      return this.horizonIndex;
   }

   public int getTwilightIndex() {
      return this.twilightIndex;
   }

   public boolean isShowArctics() {
      return this.showArctics;
   }

   public boolean isShowCities() {
      return this.showCities;
   }

   public boolean isShowInfo() {
      return this.showInfo;
   }

   public boolean isShowEquator() {
      return this.showEquator;
   }

   public boolean isShowMoon() {
      return this.showMoon;
   }

   public boolean isUseLocalTime() {
      return this.useLocalTime;
   }

   public boolean isShowSun() {
      return this.showSun;
   }

   public boolean isShowTropics() {
      return this.showTropics;
   }

   /**
    * True only for the default tilt (index 2) and horizon (index 1).
    */
   public boolean isSunMode() {
      return this.tiltIndex == 2 && this.horizonIndex == 1;
   }

   public void setTimeReference(TimeReference timeReference) {
      this.timeReference = timeReference;
   }

   public void setMapType(MapType mapType) {
      this.mapType = mapType;
   }

   /**
    * Stored without a check; any value other than 2 turns isSunMode off.
    */
   public void setTiltIndex(int tiltIndex) {
      this.tiltIndex = tiltIndex;
   }

   public void setShowArctics(boolean showArctics) {
      this.showArctics = showArctics;
   }

   public void setShowCities(boolean showCities) {
      this.showCities = showCities;
   }

   public void setShowInfo(boolean showInfo) {
      this.showInfo = showInfo;
   }

   public void setShowEquator(boolean showEquator) {
      this.showEquator = showEquator;
   }

   public void setShowMoon(boolean showMoon) {
      this.showMoon = showMoon;
   }

   public void setUseLocalTime(boolean useLocalTime) {
      this.useLocalTime = useLocalTime;
   }

   public void setShowSun(boolean showSun) {
      this.showSun = showSun;
   }

   public void setShowTropics(boolean showTropics) {
      this.showTropics = showTropics;
   }

   /**
    * Stored without a check; any value other than 1 turns isSunMode off.
    */
   public void setHorizonIndex(int horizonIndex) {
      this.horizonIndex = horizonIndex;
   }
}
