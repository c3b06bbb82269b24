/*
 * Keeps a fixed catalog of ad entries, each pairing a title resource id with a package and
 * activity name, and picks one at random to show. filterAvailable narrows a pool to entries whose
 * package appears in a comma-separated list, keeping the catalog's own objects in the order they
 * are listed. pickRandom draws from that pool, or from the whole catalog while the pool is empty.
 * The pool is static and shared by all callers.
 */
package app.core;

import logging.Log;

import java.util.ArrayList;
import java.util.List;

public class LocalAd {
   private String packageName;
   private String activityName;
   private int titleResId;
   private static final LocalAd[] ALL_ADS = new LocalAd[]{new LocalAd(2131165263, "com.melmerel.blocks", "com.melmerel.blocks.MainActivity"), new LocalAd(2131165264, "com.melmerel.bunny", "com.melmerel.bunny.MainActivity"), new LocalAd(2131165265, "com.melmerel.clockinfo", "com.melmerel.clockinfo.MainActivity"), new LocalAd(2131165266, "com.melmerel.dateinfo", "com.melmerel.dateinfo.MainActivity"), new LocalAd(2131165267, "com.melmerel.ghostmunch", "com.melmerel.ghostmunch.MainActivity"), new LocalAd(2131165268, "com.melmerel.othello", "com.melmerel.othello.MainActivity"), new LocalAd(2131165269, "com.melmerel.quiz", "com.melmerel.quiz.MainActivity"), new LocalAd(2131165270, "com.melmerel.snooker", "com.melmerel.snooker.MainActivity"), new LocalAd(2131165271, "com.melmerel.tiltsquish", "com.melmerel.tiltsquish.MainActivity"), new LocalAd(2131165272, "com.melmerel.twins", "com.melmerel.twins.MainActivity"), new LocalAd(2131165273, "com.melmerel.word", "com.melmerel.word.MainActivity"), new LocalAd(2131165274, "com.melmerel.yahtzee", "com.melmerel.yahtzee.MainActivity")};
   /**
    * The filtered pool; it stays empty until filterAvailable runs with a non-null list.
    */
   private static List availableAds = new ArrayList();

   private LocalAd(int titleResId, String packageName, String activityName) {
      this.titleResId = titleResId;
      this.packageName = packageName;
      this.activityName = activityName;
   }

   /**
    * A null list leaves the previous pool unchanged. Otherwise the pool is rebuilt: each name adds
    * the first catalog entry with exactly that package, and unknown names are dropped. A name
    * listed twice adds its entry twice, so with x,x,y entry x is drawn two times in three. Names
    * are not trimmed, so a space after a comma prevents a match. If no name matches, the pool ends
    * up empty and pickRandom falls back to the full catalog.
    */
   public static void filterAvailable(String packageNameList) {
      if (packageNameList != null) {
         Log.debug("Filtering local ads...");
         availableAds.clear();
         for (String pkg : packageNameList.split(",")) {
            for (LocalAd ad : ALL_ADS) {
               if (pkg.equals(ad.getPackageName())) {
                  availableAds.add(ad);
                  Log.debug("Local ad " + ad.getPackageName() + " is available");
                  break;
               }
            }
         }

         Log.debug("There are " + availableAds.size() + " local ads available");
      }

   }

   /**
    * Math.random() is below 1, so the scaled, truncated value is always a valid index; for
    * example, with 3 pooled entries, 0.7 becomes 2.1 and maps to index 2.
    */
   public static LocalAd pickRandom() {
      if (availableAds.size() > 0) {
         return (LocalAd) availableAds.get((int)(Math.random() * availableAds.size()));
      } else {
         return ALL_ADS[(int)(Math.random() * ALL_ADS.length)];
      }
   }

   public String getActivityName() {
      return this.activityName;
   }

   public int getTitleResId() {
      return this.titleResId;
   }

   public String getPackageName() {
      return this.packageName;
   }
}
