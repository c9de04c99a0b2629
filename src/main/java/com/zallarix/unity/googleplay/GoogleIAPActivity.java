/*
 * Turns each purchase-update callback into a message for the Unity listener object. When
 * billingResult.b() returns 0, every purchase in the list is packed into JSON and sent as
 * OnBuySucceed. The value 1 sends OnBuyCanceled, and any other value sends OnBuyError with the
 * code and billingResult.a(). GoogleIAPForUnity.InitSDK hands a new instance of this class to
 * builder.c, and every result leaves through GoogleIAPForUnity.Send2Unity.
 */
package com.zallarix.unity.googleplay;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.f_2;
import com.android.billingclient.api.i;
import com.android.billingclient.api.j;

import java.util.List;

import org.json.JSONObject;

public class GoogleIAPActivity
        extends Activity
        implements j
{
    public static String LOG_TAG = "GoogleIAP";
    /**
     * The code is read once into result for the success test, but the cancel and error branches
     * call billingResult.b() again.
     */
    @Override
    public void onPurchasesUpdated(f_2 billingResult, List<i> purchases) {
        int result = billingResult.b();

        if (result == 0 && billingResult != null) {
            for (i purchase : purchases) {
                Log.i(LOG_TAG,"buy list num is "+purchases.size()) ;
                if(purchases.size()!=0){
                    String SKU = purchase.e() ;
                    String token = purchase.c() ;
                    String signture = purchase.d() ;
                    String data = purchase.b() ;
                    // order falls back to an empty string when purchase.a() is null, so the JSON
                    // always carries an order key.
                    String order = purchase.a() == null ? "" : purchase.a().a();

                        Log.i(LOG_TAG, "Buy Res: " + SKU);

                        // The receipt is nested as a JSON string, not as an object:
                        // recs.toString() goes under receipt, with receipt_type fixed to gpv3,
                        // matching the layout built in GoogleIAPForUnity.queryconsumption.
                        JSONObject obj = new JSONObject() ;
                        JSONObject recs = new JSONObject() ;
                        try {
                            recs.put("signture", signture);
                            recs.put("data", data);
                            recs.put("receipt_type", "gpv3");
                            obj.put("sku", purchase.e());
                            obj.put("token", token);
                            obj.put("order", order);
                            obj.put("receipt", recs.toString());
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                        // This runs once per purchase, so a list of three purchases yields three
                        // OnBuySucceed messages; if a put threw above, the object is still sent
                        // with the keys added before the failure.
                        GoogleIAPForUnity.Send2Unity("OnBuySucceed", obj.toString());
                }else{
                    Log.i(LOG_TAG,"no skus!");
                }
            }
        } else if (billingResult.b() == 1) {
            GoogleIAPForUnity.Send2Unity("OnBuyCanceled", "true");
            Log.i(LOG_TAG, "user canceled buy:code" +billingResult.b() + ", message:" + billingResult.a());
        } else {
            // The three-argument Send2Unity wraps the code and message as {code, msg} JSON text.
            GoogleIAPForUnity.Send2Unity("OnBuyError", billingResult.b(), billingResult.a());
            // Handle any other error codes.
            Log.i(LOG_TAG, "BuyError: " + billingResult.b() + " Message: " + billingResult.a());

        }
    }
}
