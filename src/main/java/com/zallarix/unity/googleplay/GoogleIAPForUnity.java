/*
 * Bridges Unity calls to the billing client and reports every outcome back to the Unity object
 * named by UnityListenerObjName through UnityPlayer.UnitySendMessage. The client lives in the
 * static field billingClient, so all instances share it: the constructor runs InitSDK to build it,
 * and most methods that use it first check that it is non-null and that billingClient.c() is true.
 * Buying goes Buy, QueryBuyitemSku, then BuyLogic once the matching sku entry comes back. Product
 * info goes GetSkuDetails to GetSkuDetailsByList, Query and QueryAll go to queryconsumption behind
 * the static isQuery flag, and consuming goes through ConsumeNoList and GetConsumeResult.
 */
package com.zallarix.unity.googleplay;

import android.util.Log;

import com.android.billingclient.api.b_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.android.billingclient.api.m;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleIAPForUnity{

    public static  String LOG_TAG = "GoogleIAP";
    /**
     * Target object of every UnitySendMessage call here; it is public and static, so changing it
     * redirects all later messages, including those sent from GoogleIAPActivity.
     */
    public static String UnityListenerObjName = "GooglePlayIAPListener";
    /**
     * Code sent with OnOpenSdk once Buy passes its client check.
     */
    private final int KEY_OPENSDK = 10000;
    /**
     * Shared by all instances; InitSDK sets it and Destory clears it, so after Destory the request
     * methods return early until a new instance is constructed.
     */
    private static b_2 billingClient;
    /**
     * Makes Query and QueryAll drop a second request while one is in progress; queryconsumption
     * clears it on each of its exits, including the early return.
     */
    private static boolean isQuery;

    /**
     * Package-private, so Unity-side code creates instances through New; each construction reruns
     * InitSDK and replaces the shared client.
     */
    GoogleIAPForUnity(){
        InitSDK();
    }

    /**
     * The name argument is ignored; every call builds a fresh instance.
     */
    public static GoogleIAPForUnity New(String name){
        return new GoogleIAPForUnity();
    }

    /**
     * If a put throws, the error goes to OnLog and the partial object is still sent to the method
     * called name.
     */
    public static void Send2Unity(String name, int code, String msg){
        JSONObject params = new JSONObject();
        try {
            params.put("code", code);
            params.put("msg", msg);
        } catch (Exception e) {
            UnityLog(e.toString());
        }

        UnityPlayer.UnitySendMessage(UnityListenerObjName, name, params.toString());
    }


    /**
     * msg is passed through unchanged, so callers must already have serialized any JSON.
     */
    public static void Send2Unity(String name, String msg){
        UnityPlayer.UnitySendMessage(UnityListenerObjName, name, msg);
    }

    public static void SendMsg(int code, String msg) {
        GoogleIAPForUnity.Send2Unity("OnResultCallback", code, msg);
    }

    /**
     * These lines go to the Unity OnLog method with a fixed prefix, not to logcat.
     */
    public static void UnityLog(String msg) {
        UnityPlayer.UnitySendMessage(UnityListenerObjName, "OnLog", "GooglePlay Android SDK: " + msg);
    }

    /**
     * Returns silently, with nothing sent to Unity, when the client is missing or
     * billingClient.c() is false; otherwise OnOpenSdk with code 10000 goes out before the sku
     * lookup, whose callback continues the purchase.
     */
    public void Buy(String sku, String userid){
        if (billingClient == null || !billingClient.c()) {
            return;
        }

            Send2Unity("OnOpenSdk", KEY_OPENSDK, "OnOpenSdk");
            Log.i(LOG_TAG,"Buy sku is "+ sku);
            QueryBuyitemSku(sku, userid);

    }

    /**
     * userid is attached through flowParamsBuilder.b only when it is non-empty, so null and ""
     * behave alike; the call below uses UnityPlayer.currentActivity, which must be set at that
     * moment.
     */
    public void BuyLogic(k skuDetails, String userid) {
        e_2.a_2 flowParamsBuilder = e_2.e();
        Log.i(LOG_TAG,"Buy sku "+skuDetails.g());
        flowParamsBuilder.c(skuDetails);
        if (userid != null && userid.length() > 0) {
            flowParamsBuilder.b(userid);
        }

        e_2 params = flowParamsBuilder.a();
        billingClient.d(UnityPlayer.currentActivity, params).b();
    }

    /**
     * Pairs skus[i] with tokens[i] by index, so tokens must be at least as long as skus or the
     * loop throws ArrayIndexOutOfBoundsException; each pair is consumed separately and gets its
     * own OnConsumeResult.
     */
    public void Consume(String[] skus, String[] tokens){
        List<String> list = new ArrayList<String>();
        List<String> list_token = new ArrayList<String >();

        for(int i=0; i< skus.length; i++){
            list.add(skus[i]);
            list_token.add(tokens[i]);
            ConsumeNoList(skus[i],tokens[i]);
        }
    }

    /**
     * A missing client sends OnConsumeError with code 6, but a null or empty token is only logged
     * through OnLog, and Unity gets no result message for that sku.
     */
    public void ConsumeNoList(final String sku, final String token){

        if (billingClient == null || !billingClient.c()) {

                UnityLog("instantiate billingClient failed!");
                Send2Unity("OnConsumeError", 6, "instantiate billingClient failed!");

            return ;
        }

        if (token == null || token.length() == 0){
            UnityLog("Token cannot be null");
            return ;
        }

        // The Runnable is run directly below on the calling thread, not posted to any other
        // thread.
        Runnable queryPurchases = new Runnable() {
            @Override
            public void run() {
                g.a_2 consumeParams =
                        g.b()
                                .b(token);

                // The listener captures sku and token from the enclosing call and ignores
                // purchaseToken, so the report echoes the values the caller passed in.
                h listener = new h() {
                    @Override
                    public void onConsumeResponse(f_2 billingResult, String purchaseToken) {
                        UnityLog("ConsumeAsync Finish");
                        // Only 0 counts as success; any other value is reported under the failed
                        // key.
                        if (billingResult.b() == 0) {
                            Log.i(LOG_TAG,"sku consume: "+sku) ;


                            GetConsumeResult(sku,token,"succeed");
                        } else {
                            Log.i(LOG_TAG,"sku consume failed: "+sku) ;

                            GetConsumeResult(sku,token,"failed");
                        }
                    }
                };

                billingClient.a(consumeParams.a(), listener);
            }
        };

        queryPurchases.run();
    }

    /**
     * Does nothing if the client is already null or billingClient.c() is false; otherwise it calls
     * billingClient.b() and nulls the shared field, so every instance loses the client at once.
     */
    public void Destory(){
        if (billingClient == null || !billingClient.c()) {

            return ;
        }

            billingClient.b();
            billingClient = null;
            Log.i(LOG_TAG,"Destory the instance，please try to initialize again!");
    }

    /**
     * Wraps one {sku, token} object in an array under a key named by result, e.g. result
     * "succeed", sku "gem" and token "t1" give {"succeed":[{"sku":"gem","token":"t1"}]}.
     */
    public void GetConsumeResult(String sku,String token,String result) {
        JSONArray retsku = new JSONArray();
        JSONObject obj = new JSONObject();
        try {
            obj.put("sku", sku);
            obj.put("token", token);
        } catch (Exception e) {
            UnityLog("onFinished Json put error: " + e.getMessage());
        }

        retsku.put(obj);
        JSONObject res = new JSONObject();
        try {
            res.put(result, retsku);
        } catch (Exception e) {
            UnityLog("onFinished jsonArray put error: " + e.getMessage());
        }
        GoogleIAPForUnity.Send2Unity("OnConsumeResult", res.toString());
    }

    /**
     * Copies the array into a list and always asks for a reply to Unity by passing isReturn true.
     */
    public void GetSkuDetails(String []skus) {
        List<String> skuList = new ArrayList<>();

        for(int i=0; i< skus.length; i++) {
            skuList.add(skus[i]);
        }
        GetSkuDetailsByList(skuList, true);
    }

    /**
     * With isReturn false the response is only written to logcat and nothing is sent to Unity; a
     * missing client also returns after a logcat error alone.
     */
    public void GetSkuDetailsByList(final List<String> skus, final boolean isReturn) {
        if (billingClient == null || !billingClient.c()) {
            Log.e(LOG_TAG,"instantiate billingClient failed!");
            return;
        }

        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                l.a_2 params = l.c()
                        .b(skus)
                        .c("inapp");


                m listener = new m() {
                    @Override
                    public void onSkuDetailsResponse(f_2 billingResult, List<k> skuDetailsList) {
                        if(billingResult.b() == 0) {
                            Log.i(LOG_TAG,"GetSkuDetails，skus:") ;
                            JSONArray retsku = new JSONArray();
                            Log.i(LOG_TAG,"skus num: "+skuDetailsList.size()) ;
                            // Code 0 with an empty list sends neither success nor error, so Unity
                            // gets no reply.
                            if(skuDetailsList.size()!=0){
                                for (k skuDetails : skuDetailsList) {
                                    Log.i(LOG_TAG,"sku: "+skuDetails.f()) ;
                                    JSONObject obj = new JSONObject();
                                    try {
                                        obj.put("sku", skuDetails.f());
                                        obj.put("title", skuDetails.g());
                                        obj.put("price", skuDetails.c());
                                        obj.put("price_currency_code", skuDetails.e());
                                        obj.put("description", skuDetails.a());
                                        obj.put("price_amount_micros", skuDetails.d());
                                        retsku.put(obj);
                                    } catch (Exception e) {
                                        UnityLog(String.format("GetSkuDetails: Exception= %s", e.getMessage()));
                                    }
                                }
                                JSONObject res = new JSONObject();
                                try {
                                    res.put("list", retsku);
                                } catch (Exception e) {
                                    UnityLog(String.format("GetSkuDetails: msg= %s", e.getMessage()));
                                }
                                if (isReturn) {
                                    UnityLog("GetSkuDetails.OnGetSkuDetailsSucceed:" + res.toString());
                                    Send2Unity("OnGetSkuDetailsSucceed", res.toString());
                                }
                            }
                        }else {
                            if (isReturn) {
                                UnityLog("GetSkuDetails.OnGetSkuDetailsError:Error,Code=" + billingResult.b());
                                Send2Unity("OnGetSkuDetailsError", billingResult.b(), "OnGetSkuDetailsError");
                            }
                        }
                    }
                };
                billingClient.g(params.a(), listener);
            }
        };
        queryRequest.run();
    }


    /**
     * The client is built from the application context of UnityPlayer.currentActivity, so that
     * activity must exist when an instance is created; builder.c receives a GoogleIAPActivity,
     * whose onPurchasesUpdated turns results into OnBuy messages.
     */
    public void InitSDK(){
        b_2.a_2 builder = b_2.e(UnityPlayer.currentActivity.getApplicationContext());
        builder.b();
        builder.c(new GoogleIAPActivity());
        billingClient = builder.a();
        billingClient.h(new d_2() {
            @Override
            public void onBillingSetupFinished(f_2 billingResult) {
                // On 0, Unity first gets OnInitSucceed and then an unfiltered OnQueryCallback from
                // queryconsumption(null); this path does not set isQuery, though queryconsumption
                // still clears it.
                if (billingResult.b() == 0) {
                    Log.i(LOG_TAG,"billing init success");
                    Send2Unity("OnInitSucceed", "Init Succeed");
                    //查询未消耗的产品，但必须在有billingClient的情况下调用
                    if(billingClient == null || !billingClient.c()) {
                    }else{
                        queryconsumption(null);
                    }
                }else{
                    int code = billingResult.b();
                    Log.e(LOG_TAG,"billing init error");
                    Send2Unity("OnInitError", code, billingResult.a());
                }
            }
            // A disconnect is only logged; no message reaches Unity and no reconnect is started
            // here.
            @Override
            public void onBillingServiceDisconnected() {
                Log.e(LOG_TAG,"connecting google play failed！");
            }
        });
    }

    /**
     * Restricts the report to the given skus; while another query is in progress the call returns
     * without any reply.
     */
    public void Query(String[] skus){

        // This flag is reset to false once queryconsumption finishes.
        if (isQuery) {
            return ;
        }
        isQuery = true;
        List<String> list = new ArrayList<String>();
        for(int i=0; i< skus.length; i++) {
            list.add(skus[i]);
        }
        queryconsumption(list);
    }
    /**
     * Same as Query but with a null filter, so every returned purchase is reported.
     */
    public void QueryAll(){
        if (isQuery) {
            return ;
        }
        isQuery = true;
        queryconsumption(null);
    }
    /**
     * Asks only for the requested sku with type "inapp"; a non-zero code or an empty list returns
     * without any message, so after OnOpenSdk Unity hears nothing in that case.
     */
    public void QueryBuyitemSku(final String sku, final String userid){

        if (billingClient == null || !billingClient.c()) {
            Send2Unity("OnBuyError", 4, "instantiate billingClient failed!");
            Log.e(LOG_TAG,"instantiate billingClient failed!");
            return ;
        }
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                List<String> skuList = new ArrayList<String>();
                skuList.add(sku);
                l.a_2 params = l.c()
                        .b(skuList)
                        .c("inapp");

                m listener = new m() {
                    @Override
                    public void onSkuDetailsResponse(f_2 billingResult, List<k> skuDetailsList) {
                        if (billingResult.b() == 0 && skuDetailsList.size() != 0) {
                            boolean bFind = false;
                            for (k skuDetails : skuDetailsList) {
                                Log.i(LOG_TAG, "Buy Qurry " +skuDetails.f());
                                // BuyLogic runs for each entry whose f() equals sku; if none
                                // matches, OnBuyError with code 4 follows.
                                if(sku.equals(skuDetails.f())) {
                                    BuyLogic(skuDetails, userid);
                                    bFind = true;
                                }
                            }

                            if (!bFind) {
                                Send2Unity("OnBuyError", 4, "find sku failed");
                                Log.e(LOG_TAG,"find sku failed");
                            }
                        }

                        return ;
                    }
                };
                billingClient.g(params.a(), listener);
            }
        };

        queryRequest.run();

    }

    /**
     * Calls billingClient.f("inapp") on the calling thread and reports either {"list":[...]}
     * through OnQueryCallback or the code and message from uncomsumelist.a() through OnQueryError.
     */
    public void queryconsumption(final List<String> skus){
         if (billingClient == null || !billingClient.c()) {
         Log.i(LOG_TAG,"instantiate billingClient failed!") ;
         isQuery = false;
         return ;
         }

        Runnable queryPurchases = new Runnable() {
            @Override
            public void run() {
                i.a_2 uncomsumelist = billingClient.f("inapp");

                if(uncomsumelist.c() == 0) {
                    Log.i(LOG_TAG,"query unconsumed skus success，skus:") ;
                    JSONArray retsku = new JSONArray();
                    for(i p : uncomsumelist.b()) {
                        // null entries are skipped and never reach the JSON list.
                        if (p != null) {
                            String sku = p.e() ;
                            // A null skus means no filter; otherwise indexOf drops unlisted skus,
                            // e.g. skus [a, b] with purchases a and c reports only a.
                            if(skus != null) {
                                int num =skus.indexOf(sku);
                                if (num == -1) continue;
                            }


                                // Same empty-string fallback and receipt layout as the purchase
                                // path in GoogleIAPActivity, so Unity can parse both messages
                                // alike.
                                String order = p.a() == null ? "" : p.a().a();
                                String token = p.c();
                                String signture = p.d() ;
                                String data = p.b() ;
                            Log.i(LOG_TAG,sku) ;
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("sku", sku);
                                obj.put("order", order);
                                obj.put("token", token);
                                JSONObject recs = new JSONObject() ;
                                recs.put("signture",signture);
                                recs.put("data",data);
                                recs.put("receipt_type","gpv3");
                                obj.put("receipt",recs.toString());
                                retsku.put(obj);
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }

                    }
                    JSONObject res = new JSONObject();
                    try {
                        res.put("list", retsku);
                    } catch (Exception e) {
                        UnityLog(String.format("QueryListener.OnQueryCallback: msg= %s", e.getMessage()));
                    }
                    Send2Unity("OnQueryCallback", res.toString());
                    isQuery = false;
                    }else{
                        int code = uncomsumelist.a().b();
                        String msg = uncomsumelist.a().a();
                        UnityLog(String.format("QueryListener.onError: code=%d, msg=%s", code, msg));
                        Send2Unity("OnQueryError", code, msg);
                        isQuery = false;
                    }

            }
        };

        queryPurchases.run();
    }
}
