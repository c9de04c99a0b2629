// Stand-in for Play Billing 3.0's ConsumeParams (obfuscated name g): the token of the purchase to consume.
package com.android.billingclient.api;

public class g {
    final String token;

    private g(String token) {
        this.token = token;
    }

    /** newBuilder */
    public static a_2 b() {
        return new a_2();
    }

    /** ConsumeParams.Builder */
    public static class a_2 {
        private String token;

        /** setPurchaseToken */
        public a_2 b(String token) {
            this.token = token;
            return this;
        }

        /** build */
        public g a() {
            return new g(token);
        }
    }
}
