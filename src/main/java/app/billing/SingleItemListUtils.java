/*
 * Wraps one item in a read-only list; a null item throws.
 */
package app.billing;

import java.util.List;

public abstract class SingleItemListUtils {
   public static List singletonList(Object item) {
      return ImmutableLists.listOf(new Object[]{item});
   }
}
