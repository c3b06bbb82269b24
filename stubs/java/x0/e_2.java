/*
 * Only collects event fields in a map; a() returns a copy.
 */
package x0;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics service: builds an event hit.
 */
public class e_2 {
   private final Map<String, String> hit = new HashMap<>();

   public e_2() {
      hit.put("t", "event");
   }

   /** Category. */
   public e_2 e(String category) {
      hit.put("ec", category);
      return this;
   }

   /** Action. */
   public e_2 d(String action) {
      hit.put("ea", action);
      return this;
   }

   /** Label. */
   public e_2 f(String label) {
      hit.put("el", label);
      return this;
   }

   /** Value. */
   public e_2 g(long value) {
      hit.put("ev", Long.toString(value));
      return this;
   }

   public Map<String, String> a() {
      return new HashMap<>(hit);
   }
}
