// Stand-in for Play Billing 3.0's BillingClientStateListener (obfuscated name d_2), outside code that is not served here.
package com.android.billingclient.api;

public interface d_2 {
    void onBillingSetupFinished(f_2 billingResult);

    void onBillingServiceDisconnected();
}
