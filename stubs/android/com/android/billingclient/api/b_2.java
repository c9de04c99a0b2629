// Stand-in for Google Play Billing 3.0's BillingClient (obfuscated name b_2), an outside billing service that is not
// rebuilt here. It stands for the Play Store as well: it holds the product catalogue and the purchases owned, answers
// each call to its listener at once, and pays for nothing: a billing flow ends "user canceled" unless a test's own
// call has set flowPurchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class b_2 {
    // BillingResponseCode values.
    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int ITEM_ALREADY_OWNED = 7;
    static final int ITEM_NOT_OWNED = 8;

    /** The store's products; a test or an example fills it. */
    public static final List<k> catalogue = new ArrayList<>();
    /** The purchases made and not consumed yet. */
    public static final List<i> owned = new ArrayList<>();
    /** The purchase that the next billing flow makes; null (the default): the user cancels. Only a test sets it. */
    public static i flowPurchase;
    /** What startConnection answers: OK, or a failure code that a test sets. */
    public static int setupCode = OK;

    private final j purchasesListener;
    private boolean ready;

    b_2(j purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /** newBuilder */
    public static a_2 e(Context context) {
        return new a_2();
    }

    /** startConnection */
    public void h(d_2 listener) {
        ready = setupCode == OK;
        listener.onBillingSetupFinished(new f_2(setupCode, ready ? "" : "Billing service unavailable"));
    }

    /** isReady */
    public boolean c() {
        return ready;
    }

    /** endConnection */
    public void b() {
        ready = false;
    }

    /** querySkuDetailsAsync: OK, with the catalogue's products among the skus asked for (none known: an empty list). */
    public void g(l params, m listener) {
        // No isReady check here, nor in d, a and f; Play Billing answers SERVICE_DISCONNECTED
        // while the client isn't connected.
        List<k> found = new ArrayList<>();
        for (k product : catalogue) {
            if (params.skus.contains(product.f())) {
                found.add(product);
            }
        }
        listener.onSkuDetailsResponse(new f_2(OK, ""), found);
    }

    /**
     * launchBillingFlow: the purchases listener gets the outcome at once. A product owned already can't be bought
     * again; otherwise the flow makes flowPurchase if it is for this product, with the flow's account id, else the
     * user cancels.
     */
    public f_2 d(Activity activity, e_2 params) {
        String sku = params.skuDetails.f();
        i paid = flowPurchase;
        flowPurchase = null;
        if (owns(sku)) {
            purchasesListener.onPurchasesUpdated(new f_2(ITEM_ALREADY_OWNED, "Item already owned"), null);
        } else if (paid == null || !sku.equals(paid.e())) {
            purchasesListener.onPurchasesUpdated(new f_2(USER_CANCELED, "User canceled"), null);
        } else {
            i purchase;
            try {
                purchase = new i(new JSONObject(paid.b()).put("obfuscatedAccountId", params.accountId).toString(), paid.d());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            owned.add(purchase);
            purchasesListener.onPurchasesUpdated(new f_2(OK, ""), Collections.singletonList(purchase));
        }
        return new f_2(OK, "");
    }

    /** consumeAsync: a purchase owned is used up; any other token: ITEM_NOT_OWNED. */
    public void a(g params, h listener) {
        for (i purchase : owned) {
            if (purchase.c().equals(params.token)) {
                owned.remove(purchase);
                listener.onConsumeResponse(new f_2(OK, ""), params.token);
                return;
            }
        }
        listener.onConsumeResponse(new f_2(ITEM_NOT_OWNED, "Item not owned"), params.token);
    }

    /** queryPurchases: the purchases owned. */
    public i.a_2 f(String skuType) {
        return new i.a_2(new f_2(OK, ""), new ArrayList<>(owned));
    }

    private static boolean owns(String sku) {
        for (i purchase : owned) {
            if (purchase.e().equals(sku)) {
                return true;
            }
        }
        return false;
    }

    /** BillingClient.Builder */
    public static class a_2 {
        private j listener;

        /** enablePendingPurchases */
        public a_2 b() {
            return this;
        }

        /** setListener */
        public a_2 c(j listener) {
            this.listener = listener;
            return this;
        }

        /** build */
        public b_2 a() {
            // Checks nothing; Play Billing's build throws when no purchases listener is set or
            // pending purchases weren't enabled.
            return new b_2(listener);
        }
    }
}
