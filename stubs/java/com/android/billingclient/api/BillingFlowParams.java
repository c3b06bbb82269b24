/*
 * Keeps the list and each entry's ProductDetails exactly as given; neither builder checks for null
 * or empty values.
 */
package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play billing client: what a purchase flow is for.
 */
public class BillingFlowParams {
   final List productDetailsParams;

   private BillingFlowParams(List productDetailsParams) {
      this.productDetailsParams = productDetailsParams;
   }

   public static Builder a() {
      return new Builder();
   }

   public static class Builder {
      private List productDetailsParams;

      public Builder b(List productDetailsParams) {
         this.productDetailsParams = productDetailsParams;
         return this;
      }

      public BillingFlowParams a() {
         return new BillingFlowParams(productDetailsParams);
      }
   }

   public static class ProductDetailsParams {
      final ProductDetails productDetails;

      private ProductDetailsParams(ProductDetails productDetails) {
         this.productDetails = productDetails;
      }

      public static Builder a() {
         return new Builder();
      }

      public static class Builder {
         private ProductDetails productDetails;

         public Builder b(ProductDetails productDetails) {
            this.productDetails = productDetails;
            return this;
         }

         public ProductDetailsParams a() {
            return new ProductDetailsParams(productDetails);
         }
      }
   }
}
