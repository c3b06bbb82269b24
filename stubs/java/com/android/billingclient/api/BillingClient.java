package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.billing2.BillingSetupListener;
import app.billing2.ConsumeParams;
import app.billing2.ProductParams;
import app.billing2.PurchasesQueryListener;
import app.billing2.PurchasesResponseListener;
import app.billing2.PurchasesUpdateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the Play billing client: a store that answers unpaid. Connecting succeeds, its
 * answer coming later on the main thread, a purchase flow is declined as a user cancels it,
 * and the store holds, per application, only the purchases that a test puts there with
 * addPurchaseForTest.
 */
public class BillingClient {
   /** The time that binding the billing service takes, in milliseconds. */
   public static final long BIND_MILLIS = 100;
   private static final Map<Context, List<Purchase>> STORE = new WeakHashMap<>();
   private static final List<BillingClient> CONNECTED = new ArrayList<>();
   private static int tokens;

   private final Context context;
   private final PurchasesResponseListener purchasesUpdated;

   private BillingClient(Context context, PurchasesResponseListener purchasesUpdated) {
      this.context = context.getApplicationContext();
      this.purchasesUpdated = purchasesUpdated;
   }

   public static Builder d(Context context) {
      return new Builder(context);
   }

   /**
    * For tests only: puts a purchase of productId into the store of the application and tells
    * the connected clients of that application, as the store does when a purchase completes.
    */
   public static synchronized void addPurchaseForTest(Context context, String productId, String type) {
      Purchase purchase = new Purchase(productId, type, "token-" + (++tokens), System.currentTimeMillis());
      held(context.getApplicationContext()).add(purchase);
      List<Purchase> updated = new ArrayList<>();
      updated.add(purchase);
      for (BillingClient client : new ArrayList<>(CONNECTED)) {
         if (client.context == context.getApplicationContext()) {
            client.purchasesUpdated.onPurchasesResponse(new BillingResult(BillingResult.OK), updated);
         }
      }
   }

   private static List<Purchase> held(Context context) {
      List<Purchase> purchases = STORE.get(context);
      if (purchases == null) {
         purchases = new ArrayList<>();
         STORE.put(context, purchases);
      }
      return purchases;
   }

   /**
    * Connects, and answers on the main thread BIND_MILLIS later, as the Play client does once its
    * service is bound.
    */
   public void g(BillingSetupListener listener) {
      synchronized (BillingClient.class) {
         CONNECTED.add(this);
      }
      new Handler(Looper.getMainLooper()).postDelayed(
            () -> listener.onSetupFinished(new BillingResult(BillingResult.OK)), BIND_MILLIS);
   }

   /** Queries the purchases held for a product type. */
   public void f(ProductParams params, PurchasesQueryListener listener) {
      List<Purchase> owned = new ArrayList<>();
      synchronized (BillingClient.class) {
         for (Purchase purchase : held(context)) {
            if (purchase.type.equals(params.getProductType())) {
               owned.add(purchase);
            }
         }
      }
      listener.onPurchaseHistoryQueried(new BillingResult(BillingResult.OK), owned);
   }

   /** Queries product details: one for each product asked. */
   public void e(QueryProductDetailsParams params, PurchasesUpdateListener listener) {
      List<ProductDetails> details = new ArrayList<>();
      for (QueryProductDetailsParams.Product product : params.products) {
         // A detail comes back for every id asked, known or not; the Play client leaves out
         // products it does not know.
         details.add(new ProductDetails(product.productId));
      }
      listener.onPurchasesResult(new BillingResult(BillingResult.OK), details);
   }

   /** Launches a purchase flow, which the user declines. */
   public BillingResult c(Activity activity, BillingFlowParams params) {
      // Cancelled at once, before c() returns; the Play client reports the result later, once the
      // purchase screen closes.
      purchasesUpdated.onPurchasesResponse(new BillingResult(BillingResult.USER_CANCELED), null);
      return new BillingResult(BillingResult.OK);
   }

   /** Acknowledges the held purchase with the token. */
   public void a(ConsumeParams params, ConsumeResponseListener listener) {
      int code = BillingResult.ITEM_NOT_OWNED;
      synchronized (BillingClient.class) {
         for (Purchase purchase : held(context)) {
            if (purchase.f().equals(params.getPurchaseToken())) {
               purchase.acknowledged = true;
               code = BillingResult.OK;
            }
         }
      }
      listener.onConsumeResponse(new BillingResult(code));
   }

   /** Ends the connection. */
   public void b() {
      synchronized (BillingClient.class) {
         CONNECTED.remove(this);
      }
   }

   public static class Builder {
      private final Context context;
      private PurchasesResponseListener listener;

      private Builder(Context context) {
         this.context = context;
      }

      /** Sets the purchases-updated listener. */
      public Builder d(PurchasesResponseListener listener) {
         this.listener = listener;
         return this;
      }

      /** Allows pending purchases. */
      public Builder b() {
         return this;
      }

      public BillingClient a() {
         return new BillingClient(context, listener);
      }
   }
}
