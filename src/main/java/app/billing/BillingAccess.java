/*
 * Hands out one shared billing provider, creating it on the first getProvider call and returning
 * that same instance afterwards.
 */
package app.billing;

import app.core.BillingService;

public abstract class BillingAccess {
   public static final String[] PRODUCT_IDS = new String[] { "pro" };
   private static BillingService provider;

   public static BillingService getProvider() {
      if (provider == null) {
         provider = new GooglePlayBilling();
      }

      return provider;
   }
}
