/*
 * Holds, as immutable fields, the settings a QA upload carries: what the test was and where it
 * ran.
 */
package app.monitor.data;

/**
 * The QA upload's settings: the test's description and the app, device and versions it ran on.
 */
public class QaConfig {
    public final String scene;
    public final String groupKey;
    public final String testTag;
    public final String appName;
    public final String deviceIdentifier;
    public final String deviceInfo;
    public final String appVersion;
    public final String engineVersion;
    public final boolean competing;
    public final String packageVersion;
    public final String scriptVersion;

    /**
     * The arguments are stored in the order given. Most are Strings in a row, so swapping two
     * arguments compiles and silently mislabels the upload.
     */
    public QaConfig(String scene, String groupKey, String testTag, String appName, String deviceIdentifier,
                    String deviceInfo, String appVersion, String engineVersion, boolean competing,
                    String packageVersion, String scriptVersion) {
        this.scene = scene;
        this.groupKey = groupKey;
        this.testTag = testTag;
        this.appName = appName;
        this.deviceIdentifier = deviceIdentifier;
        this.deviceInfo = deviceInfo;
        this.appVersion = appVersion;
        this.engineVersion = engineVersion;
        this.competing = competing;
        this.packageVersion = packageVersion;
        this.scriptVersion = scriptVersion;
    }
}
