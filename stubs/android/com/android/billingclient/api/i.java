// Stand-in for Play Billing 3.0's Purchase (obfuscated name i): a purchase's JSON {sku, purchaseToken,
// obfuscatedAccountId} and its signature.
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class i {
    private final String originalJson;
    private final String signature;
    private final JSONObject data;

    public i(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.data = new JSONObject(originalJson);
    }

    /** getAccountIdentifiers: null when the purchase has no account id. */
    public a a() {
        return data.has("obfuscatedAccountId") ? new a(data.optString("obfuscatedAccountId")) : null;
    }

    /** getOriginalJson */
    public String b() {
        return originalJson;
    }

    /** getPurchaseToken */
    public String c() {
        // Reads only purchaseToken; Play Billing's Purchase reads "token" first and falls back to
        // purchaseToken.
        return data.optString("purchaseToken");
    }

    /** getSignature */
    public String d() {
        return signature;
    }

    /** getSku */
    public String e() {
        return data.optString("sku");
    }

    /** Purchase.PurchasesResult */
    public static class a_2 {
        private final f_2 billingResult;
        private final List<i> purchases;

        a_2(f_2 billingResult, List<i> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        /** getBillingResult */
        public f_2 a() {
            return billingResult;
        }

        /** getPurchasesList */
        public List<i> b() {
            return purchases;
        }

        /** getResponseCode */
        public int c() {
            return billingResult.b();
        }
    }
}
