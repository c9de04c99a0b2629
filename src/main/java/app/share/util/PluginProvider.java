/*
 * Holds a content URI constant and a helper that turns a string value into a boxed object chosen
 * by a numeric type code.
 */
package app.share.util;

import android.net.Uri;

public class PluginProvider {
  public static final Uri sharedPrefUri = Uri.parse("content://.com.zallarix.implayersdk.plugin.provider/sharedpref");

  public static final class Resolver {
    /**
     * Codes 1 to 6 give Integer, Long, String, Boolean, Float and Double; an unknown code or a
     * parse exception yields null, as with type 1 and "abc". Boolean.valueOf never throws, so type
     * 4 with "yes" yields false.
     */
    public static Object resolveObj(int type, String value) {
      Object obj = null;

      try {
        switch (type) {
          case 1:
            obj = Integer.valueOf(value);
            break;
          case 2:
            obj = Long.valueOf(value);
            break;
          case 3:
            obj = value;
            break;
          case 4:
            obj = Boolean.valueOf(value);
            break;
          case 5:
            obj = Float.valueOf(value);
            break;
          case 6:
            obj = Double.valueOf(value);
            break;
          default:
            Logger2.log("PluginProvider.Resolver unknown type");
        }
      } catch (Exception e) {
        Logger2.log("PluginProvider.Resolver resolveObj exception:" + e.getMessage());
      }
      return obj;
    }
  }
}
