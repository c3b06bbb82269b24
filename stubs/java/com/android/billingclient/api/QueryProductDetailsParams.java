/*
 * Stores the products list and each Product's id and type as given, with no copy and no check for
 * null or empty values.
 */
package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play billing client: the products whose details are asked.
 */
public class QueryProductDetailsParams {
   final List<Product> products;

   private QueryProductDetailsParams(List<Product> products) {
      this.products = products;
   }

   public static Builder a() {
      return new Builder();
   }

   public static class Builder {
      private List<Product> products;

      public Builder b(List products) {
         this.products = products;
         return this;
      }

      public QueryProductDetailsParams a() {
         return new QueryProductDetailsParams(products);
      }
   }

   public static class Product {
      final String productId;
      final String productType;

      private Product(String productId, String productType) {
         this.productId = productId;
         this.productType = productType;
      }

      public static Builder a() {
         return new Builder();
      }

      public static class Builder {
         private String productId;
         private String productType;

         public Builder c(String productType) {
            this.productType = productType;
            return this;
         }

         public Builder b(String productId) {
            this.productId = productId;
            return this;
         }

         public Product a() {
            return new Product(productId, productType);
         }
      }
   }
}
