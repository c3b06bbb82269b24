package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK: a request for an ad.
 */
public class AdRequest {
   private AdRequest() {
   }

   public static class Builder {
      public AdRequest build() {
         return new AdRequest();
      }
   }
}
