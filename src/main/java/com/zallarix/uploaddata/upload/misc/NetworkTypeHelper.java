package com.zallarix.uploaddata.upload.misc;

/**
 * Returns a network type computed once and cached. Both checks compare against codes 2 and 1,
 * while detectNetType returns 0.
 */
public class NetworkTypeHelper {

    private static int cachedNetType = -1;

    private static int getCachedNetType() {
        // -1 marks "not yet detected", so detection runs again if it ever yields -1.
        if (cachedNetType == -1) {
            cachedNetType = detectNetType();
        }

        return cachedNetType;
    }

    public static boolean isEthernet() {
        return getCachedNetType() == 2;
    }

    public static boolean isMobile() {
        return getCachedNetType() == 1;
    }

    private static int detectNetType() {
        return 0;
    }
}
