// Stand-in for Play Billing 3.0's SkuDetails (obfuscated name k): a product of the store, read from its JSON
// {sku, title, price, price_currency_code, description, price_amount_micros}.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class k {
    private final JSONObject details;

    public k(String json) throws JSONException {
        details = new JSONObject(json);
    }

    /** getDescription */
    public String a() {
        return details.optString("description");
    }

    /** getPrice */
    public String c() {
        return details.optString("price");
    }

    /** getPriceAmountMicros */
    public long d() {
        return details.optLong("price_amount_micros");
    }

    /** getPriceCurrencyCode */
    public String e() {
        return details.optString("price_currency_code");
    }

    /** getSku */
    public String f() {
        return details.optString("sku");
    }

    /** getTitle */
    public String g() {
        return details.optString("title");
    }
}
