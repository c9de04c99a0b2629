// Stand-in for Play Billing 3.0's BillingResult (obfuscated name f_2): a response code and a debug message.
package com.android.billingclient.api;

public class f_2 {
    private final int responseCode;
    private final String debugMessage;

    f_2(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    /** getDebugMessage */
    public String a() {
        return debugMessage;
    }

    /** getResponseCode */
    public int b() {
        return responseCode;
    }
}
