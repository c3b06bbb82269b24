/*
 * Connects to the Android billing client to buy in-app products and keeps a local record of the
 * ones owned. init must run first: it stores the activity and listener, builds the client with a
 * purchase-update callback and starts the connection, and once setup returns a zero b() it marks
 * the service ready and queries existing purchases. purchase runs a product-details query and then
 * launches the purchase flow. Purchases delivered to the update callback go through
 * acknowledgePurchase, whose zero-result callback triggers a fresh query. Each query result with a
 * zero b() rewrites the billing shared preferences, which isPurchased and getAllPurchases read,
 * and then notifies the listener.
 */
package app.billing;

import android.app.Activity;
import android.content.SharedPreferences;

import app.billing2.BillingSetupListener;
import app.billing2.ConsumeParams;
import app.billing2.ProductParams;
import app.billing2.PurchasesQueryListener;
import app.billing2.PurchasesResponseListener;
import app.billing2.PurchasesUpdateListener;
import app.core.BillingService;
import app.core.InitListener;
import logging.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GooglePlayBilling implements BillingService {
   private BillingClient billingClient;
   private Activity activity;
   /**
    * Status strings added by restorePurchases and onPurchaseResult; getMessages returns this same
    * list object, so callers see later additions.
    */
   private List messages = new ArrayList();
   /**
    * Becomes true in the setup callback registered by init, and only after setup reports a zero
    * b().
    */
   private boolean ready = false;
   /**
    * Called once setup succeeds and again after every rewrite of the stored purchase record.
    */
   private InitListener listener;

   /**
    * Lets the anonymous setup callback in init set the ready flag.
    */
   static void setReady(GooglePlayBilling billing, boolean ready) {
      billing.ready = ready;
   }

   /**
    * Lets the setup callback run the first purchases query.
    */
   static void queryAfterSetup(GooglePlayBilling billing) {
      billing.queryInAppPurchases();
   }

   /**
    * Linear scan that returns the first entry whose b() equals productId. It returns null when the
    * list is null or nothing matches.
    */
   private ProductDetails findProduct(List productList, String productId) {
      if (productList != null) {
         Iterator iterator = productList.iterator();

         while(iterator.hasNext()) {
            ProductDetails product = (ProductDetails)iterator.next();
            if (product.b().equals(productId)) {
               return product;
            }
         }
      }

      return null;
   }

   /**
    * Callback for the request sent by acknowledgePurchase. On a zero b() it records a message and
    * queries purchases again, so the stored record picks up the new purchase; any other result is
    * only logged.
    */
   private void onPurchaseResult(BillingResult billingResult) {
      Log.debug("handleBillingResult %s", new Object[]{billingResult});
      if (billingResult.b() == 0) {
         this.messages.add("handled purchase request");
         this.queryInAppPurchases();
      }

   }

   private void acknowledgePurchase(Purchase purchase) {
      // Only purchases whose h() is false get a request, and f() supplies the purchase token for
      // it.
      if (!purchase.h()) {
         ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.f()).build();
         this.billingClient.a(consumeParams, (result) -> this.onPurchaseResult(result));
      }

   }

   /**
    * Registered as the client's purchase-update callback in init. When b() is zero and the list is
    * non-null, each purchase goes to acknowledgePurchase; otherwise nothing is done beyond
    * logging. No stored state changes here.
    */
   private void onPurchasesUpdated(BillingResult billingResult, List list) {
      Log.debug("Billing update: %s", new Object[]{billingResult});
      if (billingResult.b() == 0 && list != null) {
         Iterator iterator = list.iterator();

         while(iterator.hasNext()) {
            Purchase purchase = (Purchase)iterator.next();
            this.acknowledgePurchase(purchase);
         }
      } else {
         Log.debug("Purchase cancelled or failed " + billingResult);
      }

   }

   /**
    * Callback for the details query made in purchase. The lambda there captures productId so the
    * matching entry can be picked from the returned list. A non-zero b() or a missing product ends
    * the chain without launching anything.
    */
   private void onProductDetails(String productId, BillingResult billingResult, List productDetailsList) {
      Log.debug("productDetailsList " + billingResult);
      if (billingResult.b() == 0) {
         ProductDetails product = this.findProduct(productDetailsList, productId);
         if (product == null) {
            Log.debug("item %s not found", new Object[]{productId});
            return;
         }

         this.launchBilling(product);
      }
   }

   /**
    * Only a zero b() reaches updatePurchaseInfo; on any other result the stored record keeps its
    * previous contents.
    */
   private void onQueryPurchases(BillingResult billingResult, List purchases) {
      Log.debug("queryPurchases " + billingResult);
      if (billingResult.b() == 0) {
         this.updatePurchaseInfo(purchases);
      }

   }

   private void launchBilling(ProductDetails product) {
      // The flow parameters wrap exactly one product, which is why a single-item list is built.
      List productDetailsParams = SingleItemListUtils.singletonList(BillingFlowParams.ProductDetailsParams.a().b(product).a());
      BillingFlowParams billingParams = BillingFlowParams.a().b(productDetailsParams).a();
      // The returned result is only logged here.
      BillingResult br = this.billingClient.c(this.activity, billingParams);
      Log.debug("Billing result: %s", new Object[]{br});
   }

   /**
    * Runs asynchronously and asks only for the inapp product type; results arrive in
    * onQueryPurchases.
    */
   private void queryInAppPurchases() {
      Log.debug("queryPurchases");
      PurchasesQueryListener listener = (result, purchases) -> this.onQueryPurchases(result, purchases);
      ProductParams params = ProductParams.newBuilder().setProductType("inapp").build();
      this.billingClient.f(params, listener);
   }

   /**
    * Rebuilds the record from scratch. For each purchase whose d() is 1 or 2, every product id in
    * c() is stored mapped to a(). For example, one such purchase listing two ids stores two keys
    * that share the same a() value.
    */
   private void updatePurchaseInfo(List purchases) {
      Log.debug("updatePurchaseInfo");
      SharedPreferences pref = this.activity.getSharedPreferences("billing", 0);
      SharedPreferences.Editor edit = pref.edit();
      // Clearing first means a product missing from this query result stops counting as purchased.
      edit.clear();
      Iterator purchaseIterator = purchases.iterator();

      while(purchaseIterator.hasNext()) {
         Purchase purchase = (Purchase)purchaseIterator.next();
         Log.debug("updatePurchaseInfo %s %s", new Object[]{purchase.a(), new Date(purchase.e())});
         // Purchases with any other d() value are left out of the record.
         if (purchase.d() == 1 || purchase.d() == 2) {
            Iterator productIterator = purchase.c().iterator();

            while(productIterator.hasNext()) {
               String productId = (String)productIterator.next();
               edit.putString(productId, purchase.a());
               Log.debug("added product %s %s %s", new Object[]{productId, purchase.a(), new Date(purchase.e())});
            }
         }
      }

      // apply() updates the in-memory preferences at once and writes to disk in the background, so
      // the listener below already reads the new record.
      edit.apply();
      this.listener.onUpdated();
   }

   public boolean isReady() {
      return this.ready;
   }

   /**
    * Takes the same path as the query run after setup: the result rewrites the stored record and
    * notifies the listener.
    */
   public void restorePurchases() {
      this.messages.add("Send request to restore purchases");
      this.queryInAppPurchases();
   }

   public void pause() {
   }

   /**
    * Reads only the local record, so the answer reflects the last query result that had a zero
    * b(). Any stored non-null value counts as purchased. init must have set the activity before
    * this is called.
    */
   public boolean isPurchased(String productId) {
      SharedPreferences pref = this.activity.getSharedPreferences("billing", 0);
      return pref.getString(productId, (String)null) != null;
   }

   /**
    * Does nothing before init has built the client.
    */
   public void destroy() {
      if (this.billingClient == null) {
         return;
      }

      this.billingClient.b();
   }

   /**
    * Maps each stored product id to the a() value of the purchase that listed it.
    */
   public Map getAllPurchases() {
      SharedPreferences pref = this.activity.getSharedPreferences("billing", 0);
      return pref.getAll();
   }

   public List getMessages() {
      return this.messages;
   }

   public void resume() {
   }

   /**
    * Starts an asynchronous chain: a product-details query for one inapp product, then
    * onProductDetails, then launchBilling.
    */
   public void purchase(String productId, String type) {
      Log.debug("purchase %s", new Object[]{productId});
      QueryProductDetailsParams details = QueryProductDetailsParams.a().b(SingleItemLists.singletonList(QueryProductDetailsParams.Product.a().c("inapp").b(productId).a())).a();
      PurchasesUpdateListener listener = (result, productDetailsList) -> this.onProductDetails(productId, result, productDetailsList);
      this.billingClient.e(details, listener);
   }

   public void init(Activity activity, InitListener listener) {
      this.activity = activity;
      this.listener = listener;
      PurchasesResponseListener purchasesUpdatedListener = (result, purchases) -> this.onPurchasesUpdated(result, purchases);
      // Purchase updates from the client are routed to onPurchasesUpdated through this listener.
      this.billingClient = BillingClient.d(activity).d(purchasesUpdatedListener).b().a();
      // The connection is set up asynchronously: ready stays false and no query runs until the
      // callback sees a zero b(). A failed setup is only logged.
      this.billingClient.g(new BillingSetupListener() {
         public void onSetupFinished(BillingResult billingResult) {
            Log.debug("onBillingSetupFinished " + billingResult.b());
            if (billingResult.b() == 0) {
               GooglePlayBilling.setReady(GooglePlayBilling.this, true);
               listener.onUpdated();

               // An exception from the first query is logged and kept inside the callback; ready
               // stays true.
               try {
                  GooglePlayBilling.queryAfterSetup(GooglePlayBilling.this);
               } catch (Exception e) {
                  Log.error(e, "Unable to query purchases");
               }
            }

         }

         // A disconnect is only logged, and ready keeps its value.
         public void onServiceDisconnected() {
            Log.debug("onBillingServiceDisconnected");
         }
      });
   }

   public void start() {
   }
}
