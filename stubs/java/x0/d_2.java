package x0;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics service: holds the hits of its trackers and, on dispatch, logs
 * them and drops them.
 */
public class d_2 {
   private static d_2 instance;
   final List<Map<String, String>> hits = new ArrayList<>();

   /** The instance. */
   public static synchronized d_2 h(Context context) {
      if (instance == null) {
         instance = new d_2();
      }
      return instance;
   }

   /** Sets the dispatch period in seconds; hits wait here for f(). */
   public void l(int seconds) {
   }

   /** A tracker for the property id. */
   public k_2 j(String trackingId) {
      return new k_2(this, trackingId);
   }

   /** Dispatches the hits held. */
   public synchronized void f() {
      for (Map<String, String> hit : hits) {
         Log.i("Analytics", "dispatch " + hit);
      }
      hits.clear();
   }
}
