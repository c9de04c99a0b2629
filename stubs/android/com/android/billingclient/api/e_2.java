// Stand-in for Play Billing 3.0's BillingFlowParams (obfuscated name e_2): the product to buy and the buyer's account id.
package com.android.billingclient.api;

public class e_2 {
    final k skuDetails;
    final String accountId;

    private e_2(k skuDetails, String accountId) {
        this.skuDetails = skuDetails;
        this.accountId = accountId;
    }

    /** newBuilder */
    public static a_2 e() {
        return new a_2();
    }

    /** BillingFlowParams.Builder */
    public static class a_2 {
        private k skuDetails;
        private String accountId;

        /** setObfuscatedAccountId */
        public a_2 b(String accountId) {
            this.accountId = accountId;
            return this;
        }

        /** setSkuDetails */
        public a_2 c(k skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        /** build */
        public e_2 a() {
            return new e_2(skuDetails, accountId);
        }
    }
}
