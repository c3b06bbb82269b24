package com.android.billingclient.api;

/**
 * Stand-in for the Play billing client: the details of a product.
 */
public class ProductDetails {
   private final String productId;

   ProductDetails(String productId) {
      this.productId = productId;
   }

   /** The product id. */
   public String b() {
      return productId;
   }
}
