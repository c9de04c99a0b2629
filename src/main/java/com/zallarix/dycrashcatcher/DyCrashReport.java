/*
 * Binds four native methods to implementations in the crashReport native library, which the static
 * initializer loads when the class is first initialized.
 */
package com.zallarix.dycrashcatcher;

public class DyCrashReport {

    static {
        // If the library cannot be found, class initialization fails with an UnsatisfiedLinkError
        // before any native method runs.
        System.loadLibrary("crashReport");
    }

    public native int InstallJNI(String AppID);

    public native void UninstallJNI();

    public native int CrashJNI();

    public native int UpdateAccount(int AccountID, int ServerID, String CharacterID);

}
