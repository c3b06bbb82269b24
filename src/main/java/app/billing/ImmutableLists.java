/*
 * Copies an array into a read-only list. A null element throws NullPointerException before any
 * list is returned.
 */
package app.billing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class ImmutableLists {
   public static List listOf(Object[] items) {
      ArrayList list = new ArrayList(items.length);
      for (Object item : items) {
         Objects.requireNonNull(item);
         list.add(item);
      }

      return Collections.unmodifiableList(list);
   }
}
