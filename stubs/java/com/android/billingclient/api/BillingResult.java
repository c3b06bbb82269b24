package com.android.billingclient.api;

/**
 * Stand-in for the Play billing client: a response code.
 */
public class BillingResult {
   public static final int OK = 0;
   public static final int USER_CANCELED = 1;
   public static final int ITEM_NOT_OWNED = 8;

   private final int code;

   BillingResult(int code) {
      this.code = code;
   }

   /** The response code. */
   public int b() {
      return code;
   }

   @Override
   public String toString() {
      return "BillingResult " + code;
   }
}
