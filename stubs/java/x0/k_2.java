package x0;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics service: a tracker that hands its hits to d_2.
 */
public class k_2 {
   private final d_2 analytics;
   private final String trackingId;
   private String screenName;

   k_2(d_2 analytics, String trackingId) {
      this.analytics = analytics;
      this.trackingId = trackingId;
   }

   /** Reports uncaught exceptions; nothing is reported here. */
   public void c(boolean enabled) {
   }

   /** Collects the advertising id; none is collected here. */
   public void b(boolean enabled) {
   }

   /** Sets the screen name of later hits. */
   public void r(String screenName) {
      this.screenName = screenName;
   }

   /** Holds a hit. */
   public void h(Map<String, String> hit) {
      Map<String, String> held = new HashMap<>(hit);
      held.put("tid", trackingId);
      if (screenName != null) {
         held.put("cd", screenName);
      }
      synchronized (analytics) {
         analytics.hits.add(held);
      }
   }
}
