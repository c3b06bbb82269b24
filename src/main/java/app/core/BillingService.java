/*
 * The contract the app uses for a billing provider: setup through init, purchase and restore
 * requests, lifecycle hooks, and queries of owned products.
 */
package app.core;

import android.app.Activity;

import java.util.List;
import java.util.Map;

public interface BillingService {
   boolean isReady();

   void restorePurchases();

   void pause();

   boolean isPurchased(String productId);

   void destroy();

   List getMessages();

   void resume();

   void purchase(String productId, String type);

   void init(Activity activity, InitListener listener);

   Map getAllPurchases();

   void start();
}
