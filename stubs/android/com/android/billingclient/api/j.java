// Stand-in for Play Billing 3.0's PurchasesUpdatedListener (obfuscated name j), outside code that is not served here.
package com.android.billingclient.api;

import java.util.List;

public interface j {
    void onPurchasesUpdated(f_2 billingResult, List<i> purchases);
}
