/*
 * Builds the app's outbound links from string resources, formatting the product id, and for
 * sharing also the store name, into the resource templates.
 */
package app.core;

import android.content.Context;
import android.net.Uri;

import com.melmerel.daylight.App;

public class UriResolver {
   private final Context context;

   public UriResolver(Context context) {
      this.context = context;
   }

   public Uri getHomeUri() {
      return Uri.parse(this.context.getString(2131558478));
   }

   public Uri getProductUri(String productId) {
      // getString with a format argument substitutes productId into the resource template.
      String uriStr = this.context.getString(2131558480, productId);
      return uriStr == null ? null : Uri.parse(uriStr);
   }

   public Uri getShareUri(String productId) {
      // The template takes two format arguments, the product id and then App.storeName, in that
      // order.
      String uriStr = this.context.getString(2131558481, productId, App.storeName);
      return uriStr == null ? null : Uri.parse(uriStr);
   }

   public Uri getMoreAppsUri() {
      String uriStr = this.context.getString(2131558482);
      return uriStr == null ? null : Uri.parse(uriStr);
   }

   public Uri getWebsiteUri() {
      return Uri.parse(this.context.getString(2131558523));
   }
}
