/*
 * Tests the Unity purchase bridge against b_2, whose static catalogue, owned list, flowPurchase
 * and setupCode act as the store and answer each call at once. Because of that, a bridge call's
 * messages to Unity are already recorded when the call returns. setUp resets that static state
 * before every test, and sent() drains the recorded messages, so each assertion sees only what the
 * latest calls produced. connect and buyPaid put the bridge in a connected or owning state and
 * throw their messages away.
 */
package com.zallarix.unity.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.b_2;
import com.android.billingclient.api.i;
import com.android.billingclient.api.k;
import com.telvelor.m3a5.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleIAPForUnityTest {
    private GoogleIAPForUnity iap;

    @Before
    public void setUp() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // b_2's lists and fields are static, so without these resets a purchase or failure code
        // from one test would carry into the next.
        b_2.catalogue.clear();
        // The catalogue holds only the gem entry, at 990000 micros, that is 0.99 USD; the
        // "unknown" and "coin" skus used later are not in it.
        b_2.catalogue.add(new k("{\"sku\":\"gem\",\"title\":\"Gems\",\"price\":\"$0.99\",\"price_currency_code\":\"USD\","
                + "\"description\":\"100 gems\",\"price_amount_micros\":990000}"));
        b_2.owned.clear();
        // With flowPurchase null, b_2's billing flow ends as USER_CANCELED, and setupCode 0 makes
        // startConnection succeed.
        b_2.flowPurchase = null;
        b_2.setupCode = 0;
        UnityPlayer.sentMessages.clear();
    }

    /** The methods called on GooglePlayIAPListener since the last call, OnLog left out, each with its message. */
    private static List<String> sent() {
        List<String> calls = new ArrayList<>();
        for (String[] m : UnityPlayer.sentMessages) {
            // Every message must target the GooglePlayIAPListener object, and any other target
            // fails the test here.
            assertEquals("GooglePlayIAPListener", m[0]);
            // Log messages are dropped, so the lists compared below hold only result callbacks,
            // each as "method message".
            if (!m[1].equals("OnLog")) {
                calls.add(m[1] + " " + m[2]);
            }
        }
        // Clearing here makes successive sent() calls return separate batches.
        UnityPlayer.sentMessages.clear();
        return calls;
    }

    private void connect() {
        iap = GoogleIAPForUnity.New("GooglePlayIAPListener");
        sent();
    }

    private void buyPaid(String userid) throws Exception {
        b_2.flowPurchase = new i("{\"sku\":\"gem\",\"purchaseToken\":\"tok-1\"}", "sig-1");
        iap.Buy("gem", userid);
        sent();
    }

    @Test
    public void setUpConnectsThenReportsOwnedPurchases() {
        GoogleIAPForUnity.New("GooglePlayIAPListener");
        // A fresh connection reports success and then a query of owned purchases, which is empty
        // here.
        assertEquals(Arrays.asList("OnInitSucceed Init Succeed", "OnQueryCallback {\"list\":[]}"), sent());
    }

    @Test
    public void failedConnectionReportsInitError() throws Exception {
        // 3 is not OK, so startConnection reports failure and b_2 stays not ready.
        b_2.setupCode = 3;
        GoogleIAPForUnity.New("GooglePlayIAPListener");
        List<String> calls = sent();
        assertEquals(1, calls.size());
        assertTrue(calls.get(0).startsWith("OnInitError "));
        // substring(12) skips the 12 characters of "OnInitError ", leaving JSON whose code must
        // equal the setup code.
        assertEquals(3, new JSONObject(calls.get(0).substring(12)).getInt("code"));
    }

    @Test
    public void skuDetailsListTheCatalogueProductsAskedFor() throws Exception {
        connect();
        // The single-entry list below shows that an unknown sku is dropped rather than failing the
        // call.
        iap.GetSkuDetails(new String[]{"gem", "unknown"});
        List<String> calls = sent();
        assertEquals(1, calls.size());
        JSONArray list = new JSONObject(calls.get(0).substring("OnGetSkuDetailsSucceed ".length())).getJSONArray("list");
        assertEquals(1, list.length());
        JSONObject gem = list.getJSONObject(0);
        assertEquals("gem", gem.getString("sku"));
        assertEquals("Gems", gem.getString("title"));
        assertEquals("$0.99", gem.getString("price"));
        assertEquals("USD", gem.getString("price_currency_code"));
        assertEquals("100 gems", gem.getString("description"));
        assertEquals(990000, gem.getLong("price_amount_micros"));
    }

    @Test
    public void unknownSkuFindsAnEmptyListThatSendsNothing() {
        connect();
        // b_2 answers OK with an empty list, and the bridge is expected to send nothing for it,
        // not even an empty success.
        iap.GetSkuDetailsByList(Arrays.asList("unknown"), true);
        assertEquals(0, sent().size());
    }

    @Test
    public void purchaseSetByTheTestReachesBuySucceed() throws Exception {
        connect();
        b_2.flowPurchase = new i("{\"sku\":\"gem\",\"purchaseToken\":\"tok-1\"}", "sig-1");
        iap.Buy("gem", "user-7");
        List<String> calls = sent();
        // The first message is OnOpenSdk with code 10000, sent as the flow starts; the second is
        // OnBuySucceed.
        assertEquals(2, calls.size());
        assertTrue(calls.get(0).startsWith("OnOpenSdk {\"code\":10000"));
        JSONObject bought = new JSONObject(calls.get(1).substring("OnBuySucceed ".length()));
        assertEquals("gem", bought.getString("sku"));
        assertEquals("tok-1", bought.getString("token"));
        assertEquals("user-7", bought.getString("order"));
        JSONObject receipt = new JSONObject(bought.getString("receipt"));
        assertEquals("sig-1", receipt.getString("signture"));
        assertEquals("gpv3", receipt.getString("receipt_type"));
        assertEquals("user-7", new JSONObject(receipt.getString("data")).getString("obfuscatedAccountId"));
    }

    @Test
    public void refusedPurchaseIsCanceledAndOwnedProductIsAnError() throws Exception {
        connect();
        // flowPurchase is null at this point, so b_2 cancels; index 1 is the outcome, after the
        // flow's first message.
        iap.Buy("gem", "user-7");
        assertEquals("OnBuyCanceled true", sent().get(1));
        buyPaid("user-7");
        // buyPaid left gem in owned, so b_2 answers ITEM_ALREADY_OWNED (7), which the bridge
        // reports as OnBuyError.
        iap.Buy("gem", "user-7");
        assertTrue(sent().get(1).startsWith("OnBuyError {\"code\":7"));
    }

    @Test
    public void consumeUsesUpAnOwnedPurchaseOnce() throws Exception {
        connect();
        buyPaid("user-7");
        iap.ConsumeNoList("gem", "tok-1");
        // The first consume finds tok-1 in owned and removes it. The second gets ITEM_NOT_OWNED
        // and lands in the failed list, which shows that both consume methods report the same way.
        assertEquals(Arrays.asList("OnConsumeResult {\"succeed\":[{\"sku\":\"gem\",\"token\":\"tok-1\"}]}"), sent());
        iap.Consume(new String[]{"gem"}, new String[]{"tok-1"});
        assertEquals(Arrays.asList("OnConsumeResult {\"failed\":[{\"sku\":\"gem\",\"token\":\"tok-1\"}]}"), sent());
    }

    @Test
    public void queryReportsOwnedPurchasesOfTheSkusAskedFor() throws Exception {
        connect();
        buyPaid("");
        // b_2 returns every owned purchase whatever the sku, so this empty list means the bridge
        // keeps only the skus asked for.
        iap.Query(new String[]{"coin"});
        assertEquals(Arrays.asList("OnQueryCallback {\"list\":[]}"), sent());
        iap.QueryAll();
        List<String> calls = sent();
        JSONObject owned = new JSONObject(calls.get(0).substring("OnQueryCallback ".length())).getJSONArray("list").getJSONObject(0);
        assertEquals("gem", owned.getString("sku"));
        assertEquals("tok-1", owned.getString("token"));
        // An empty userid gives an empty order.
        assertEquals("", owned.getString("order"));
        assertEquals("sig-1", new JSONObject(owned.getString("receipt")).getString("signture"));
    }

    @Test
    public void destoryEndsTheConnection() {
        connect();
        // After Destory, b_2 reports not ready, and the consume is expected to fail with code 6
        // instead of reaching b_2.
        iap.Destory();
        iap.ConsumeNoList("gem", "tok-1");
        assertEquals(Arrays.asList("OnConsumeError {\"code\":6,\"msg\":\"instantiate billingClient failed!\"}"), sent());
    }
}
