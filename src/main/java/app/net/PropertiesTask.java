package app.net;

import android.os.Handler;
import android.os.Looper;

import hiscore.PropertiesRequest;
import hiscore.RequestContext;
import hiscore.RequestListener;

import java.net.URL;
import java.util.Properties;

/**
 * Runs a PropertiesRequest, which sends on its own thread, and reports to the callback on the
 * main thread: debug lines as messages, an error as an error, and the closing info line, written
 * once the response has been read into the properties, as completion.
 */
public class PropertiesTask implements RequestListener {
   /**
    * Bound to the main looper, so callbacks run on the UI thread whatever thread the request
    * reports from.
    */
   private final Handler handler = new Handler(Looper.getMainLooper());
   private final PropertiesRequest request;
   private final PropertiesCallback callback;

   public PropertiesTask(URL url, String game, String version, String marketName, RequestContext context, Properties properties, PropertiesCallback callback) {
      // The callback is set before the request is built, so a report made while it is built still
      // finds it.
      this.callback = callback;
      this.request = new PropertiesRequest(url, game, version, marketName, context, properties, this);
   }

   public void execute() {
      // Returns at once; results come back through info, debug and error.
      this.request.fetch();
   }

   public void info(final String message) {
      this.handler.post(() -> this.callback.onComplete(message));
   }

   public void debug(final String message) {
      this.handler.post(() -> this.callback.onMessage(message));
   }

   public void error(final Exception exception) {
      this.handler.post(() -> this.callback.onError(exception));
   }
}
