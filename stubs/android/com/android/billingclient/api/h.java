// Stand-in for Play Billing 3.0's ConsumeResponseListener (obfuscated name h), outside code that is not served here.
package com.android.billingclient.api;

public interface h {
    void onConsumeResponse(f_2 billingResult, String purchaseToken);
}
