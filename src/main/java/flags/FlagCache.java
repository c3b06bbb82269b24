package flags;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Flag images by region code, read from the class path (flags/CODE.png) once each and kept; a
 * code with no image gets flags/default.png.
 */
public class FlagCache {
   private static FlagCache instance;
   /**
    * Each missing code also stores the default image, so its lookup happens once.
    */
   private final Map flags = new HashMap();

   public static synchronized FlagCache getInstance() {
      if (instance == null) {
         instance = new FlagCache();
      }
      return instance;
   }

   /**
    * Synchronized, so two threads asking for the same code decode it only once.
    */
   public synchronized Bitmap getFlag(String regionCode) {
      Bitmap flag = (Bitmap) this.flags.get(regionCode);
      if (flag == null) {
         flag = decode("flags/" + regionCode + ".png");
         // If default.png is missing too, null is stored; a null entry counts as absent and is
         // decoded again next call.
         if (flag == null) {
            flag = decode("flags/default.png");
         }
         this.flags.put(regionCode, flag);
      }
      return flag;
   }

   private static Bitmap decode(String path) {
      InputStream in = FlagCache.class.getClassLoader().getResourceAsStream(path);
      if (in == null) {
         return null;
      }
      try {
         // Data that is not an image decodes to null and falls back to the default.
         return BitmapFactory.decodeStream(in);
      } finally {
         try {
            in.close();
         } catch (IOException e) {
            // nothing to do
         }
      }
   }
}
