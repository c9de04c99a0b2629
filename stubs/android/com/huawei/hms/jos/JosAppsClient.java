// Stand-in for HMS JOS's JosAppsClient, the game service's launch client, outside code that is not served here.
package com.huawei.hms.jos;

public class JosAppsClient {
    JosAppsClient() {
    }

    /** Starts the game service for this launch; the stand-in has no game service to start. */
    public void init() {
    }
}
