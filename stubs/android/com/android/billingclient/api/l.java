// Stand-in for Play Billing 3.0's SkuDetailsParams (obfuscated name l): the skus asked for.
package com.android.billingclient.api;

import java.util.List;

public class l {
    final List<String> skus;

    private l(List<String> skus) {
        this.skus = skus;
    }

    /** newBuilder */
    public static a_2 c() {
        return new a_2();
    }

    /** SkuDetailsParams.Builder */
    public static class a_2 {
        private List<String> skus;

        /** setSkusList */
        public a_2 b(List<String> skus) {
            this.skus = skus;
            return this;
        }

        /** setType: the stand-in's catalogue holds in-app products only. */
        public a_2 c(String type) {
            // Type ignored here, unlike Play Billing.
            return this;
        }

        /** build */
        public l a() {
            return new l(skus);
        }
    }
}
