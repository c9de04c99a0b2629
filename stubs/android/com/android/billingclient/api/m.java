// Stand-in for Play Billing 3.0's SkuDetailsResponseListener (obfuscated name m), outside code that is not served here.
package com.android.billingclient.api;

import java.util.List;

public interface m {
    void onSkuDetailsResponse(f_2 billingResult, List<k> skuDetailsList);
}
