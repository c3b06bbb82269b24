package app.net;

/**
 * Told on the main thread how a PropertiesTask goes.
 */
public interface PropertiesCallback {
   /**
    * data is the text of the request's closing info line, not the properties, which are already
    * filled.
    */
   void onComplete(String data);

   void onMessage(String message);

   void onError(Exception exception);
}
