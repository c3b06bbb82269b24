package com.android.billingclient.api;

/**
 * Stand-in for the Play billing client: told the result of acknowledging a purchase.
 */
public interface ConsumeResponseListener {
   /**
    * Takes no purchase token, unlike the Play listener, which also passes the token consumed.
    */
   void onConsumeResponse(BillingResult billingResult);
}
