package app.monitor.apm.sdk.res;

import android.content.Context;

/**
 * Looks the APM's resources up by name, in the app's package.
 */
public class ResourceUtil {

    public static int getId(Context context, String name) {
        // getIdentifier returns 0 when no resource has that name.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getLayout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }
}
