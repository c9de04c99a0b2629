/*
 * Passes a Unity data request to another app's activity and sends the answer back. onCreate saves
 * the requestId extra and starts com.zallarixCC2's CCDataProvideActivity for a result, asking for
 * four keys. onActivityResult decodes each returned extra with AKDeviceInfo.getDesDecString, packs
 * them into JSON with the requestId as callback_id, sends that to the Unity object
 * IMCheckerAndroidCallback, and finishes.
 */
package com.zallarix.imchecker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.zallarix.accountkit.AKDeviceInfo;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CCEntryActivity extends Activity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String check_zallarix_account = "";
        String check_zallarix_login_time = "";
        String dytestaccount = "";
        String dytestaccount_v2 = "";

        if (data != null){
            check_zallarix_account = AKDeviceInfo.getDesDecString(data.getStringExtra("check_zallarix_account"));
            check_zallarix_login_time = AKDeviceInfo.getDesDecString(data.getStringExtra("check_zallarix_login_time"));
            dytestaccount = AKDeviceInfo.getDesDecString(data.getStringExtra("dytestaccount"));
            dytestaccount_v2 = AKDeviceInfo.getDesDecString(data.getStringExtra("dytestaccount_v2"));
        }

        JSONObject json = new JSONObject();
        try {

            json.put("callback_id", NotNullString(requestId));
            json.put("check_zallarix_account", NotNullString(check_zallarix_account));
            json.put("check_zallarix_login_time", NotNullString(check_zallarix_login_time));
            json.put("dytestaccount", NotNullString(dytestaccount));
            json.put("dytestaccount_v2", NotNullString(dytestaccount_v2));
        } catch (JSONException e) {
        }
        UnityPlayer.UnitySendMessage("IMCheckerAndroidCallback", "OnAndroidCallback", json.toString());

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestId = getIntent().getStringExtra("requestId");
        RequestData();
    }

    /**
     * Exceptions here, such as the target app not being installed, are swallowed. Then no result
     * arrives and no message reaches Unity.
     */
    private void RequestData(){
        try {
            ComponentName comp = new ComponentName("com.zallarixCC2", "com.zallarixCC2.ccapi.CCDataProvideActivity");
            Intent intent = new Intent();
            intent.setComponent(comp);
            intent.setAction("android.intent.action.MAIN");

            ArrayList<String> extraKeys = new ArrayList<String>();
            extraKeys.add("check_zallarix_account");
            extraKeys.add("check_zallarix_login_time");
            extraKeys.add("dytestaccount");
            extraKeys.add("dytestaccount_v2");

            intent.putExtra("extra_keys", extraKeys);
            // The request code 100 is not checked in onActivityResult.
            startActivityForResult(intent, 100);
        } catch (Exception ex) {

        }
    }

    /**
     * Set in onCreate. It is null when the launching intent had no requestId, and is then sent to
     * Unity as "".
     */
    String requestId;
    String NotNullString(String string)
    {
        if(string == null)
            return "";
        return string;
    }
}
