/*
 * Fetches remote configuration at most once per interval and applies it to the main activity.
 * fetchProperties checks network availability and the age of lastUpdate, then starts an
 * asynchronous PropertiesTask that fills a Properties object shared with its callback. onComplete
 * reads three keys and passes each value that is present to the ad manager or the activity. The
 * caller supplies the starting timestamp and can read the updated one back through getLastUpdate.
 */
package app.core;

import logging.Log;
import app.net.PropertiesCallback;
import app.net.PropertiesTask;

import com.melmerel.daylight.App;
import com.melmerel.daylight.MainActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

public class PropertiesLoader {
   private MainActivity mainActivity;
   private long lastUpdate;

   public PropertiesLoader(MainActivity mainActivity, long lastUpdate) {
      this.mainActivity = mainActivity;
      this.lastUpdate = lastUpdate;
   }

   public long getLastUpdate() {
      return this.lastUpdate;
   }

   /**
    * synchronized makes the check and the stamping of lastUpdate a single step for concurrent
    * calls on the same loader.
    */
   public synchronized void fetchProperties() {
      if (!this.mainActivity.isNetworkAvailable()) {
         Log.debug("Network not available");
      } else if (System.currentTimeMillis() - this.lastUpdate < 172800000L) {
         // fetched less than two days ago
         Log.debug("Properties are up-to-date");
      } else {
         // The timestamp is set before the request, so a failed or malformed fetch still counts
         // and blocks retries until the interval has passed.
         this.lastUpdate = System.currentTimeMillis();
         final Properties properties = new Properties();

         try {
            // A daylight.propertiesUrl system property overrides the built-in default address.
            URL url = new URL(System.getProperty("daylight.propertiesUrl", "https://daylight.example/"));
            PropertiesTask pt = new PropertiesTask(url, "daylight_a", App.versionName, App.storeName, null, properties, new PropertiesCallback() {
               public void onComplete(String data) {
                  Log.debug("onComplete " + data);
                  Log.debug("processing " + properties.size() + " properties");
                  // An empty result changes nothing. Each key is applied on its own, so a missing
                  // key leaves that setting untouched.
                  if (properties.size() > 0) {
                     String k = properties.getProperty("adTypePri");
                     if (k != null) {
                        mainActivity.getAdManager().parseConfig(k);
                     }

                     k = properties.getProperty("appsAvailable");
                     if (k != null) {
                        mainActivity.getAdManager().setAdSettings(k);
                     }

                     k = properties.getProperty("recentChanges");
                     if (k != null) {
                        mainActivity.setRecentChanges(k);
                     }
                  }

               }

               public void onMessage(String mes) {
                  Log.debug("message:" + mes);
               }

               // Failures are only logged; lastUpdate stays stamped.
               public void onError(Exception ex) {
                  Log.warn(ex, "Error loading properties");
               }
            });
            pt.execute();
         } catch (MalformedURLException e) {
            Log.error(e, "Unable to load Properties");
         }

      }
   }
}
