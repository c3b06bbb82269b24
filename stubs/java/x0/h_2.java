package x0;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics service: builds a screen-view hit.
 */
public class h_2 {
   private final Map<String, String> hit = new HashMap<>();

   public h_2() {
      hit.put("t", "screenview");
   }

   /** Adds custom dimension index. */
   public h_2 c(int index, String value) {
      hit.put("cd" + index, value);
      return this;
   }

   public Map<String, String> a() {
      return new HashMap<>(hit);
   }
}
