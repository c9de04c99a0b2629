// Stand-in for Google Play services' availability check, outside code that is not served here. This device has no Google
// Play services: SERVICE_MISSING, unless a test sets `status`.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    /** What the check answers; a test may set ConnectionResult.SUCCESS. */
    public static int status = ConnectionResult.SERVICE_MISSING;

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return status;
    }
}
