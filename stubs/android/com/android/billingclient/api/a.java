// Stand-in for Play Billing 3.0's AccountIdentifiers (obfuscated name a): the account id given to the billing flow.
package com.android.billingclient.api;

public class a {
    private final String obfuscatedAccountId;

    a(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    /** getObfuscatedAccountId */
    public String a() {
        return obfuscatedAccountId;
    }
}
