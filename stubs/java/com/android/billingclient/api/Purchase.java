package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Play billing client: a purchase held by the store.
 */
public class Purchase {
   final String type;
   boolean acknowledged;
   private final String productId;
   private final String token;
   private final long time;

   Purchase(String productId, String type, String token, long time) {
      this.productId = productId;
      this.type = type;
      this.token = token;
      this.time = time;
   }

   /** The purchase's record, as kept per product. */
   public String a() {
      return "{\"productId\":\"" + productId + "\",\"purchaseToken\":\"" + token + "\"}";
   }

   /** The product ids. */
   public List<String> c() {
      return Collections.singletonList(productId);
   }

   /** The state: 1 purchased. */
   public int d() {
      // Always purchased; the Play client can also answer pending, 2.
      return 1;
   }

   /** The purchase time. */
   public long e() {
      return time;
   }

   /** The purchase token. */
   public String f() {
      return token;
   }

   /** Whether the purchase is acknowledged. */
   public boolean h() {
      return acknowledged;
   }
}
