/*
 * Runs the HUAWEI ID sign-in for games and reports the signed-in player to Unity. onCreate starts
 * the sign-in screen only when the launching intent's GameService_Type is GameService_Type_SignIn.
 * The result comes back to onActivityResult, which parses it and then finishes this activity. On
 * success, the player client fetches the current player asynchronously, and the player's fields
 * are sent as a JSON string to the Unity object HuaweiSDK_Unity_GameObject through
 * OnSignInSuccess.
 */
package com.zallarix.hms.GameService;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import b.c.b.a.a_2;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayersClientImpl;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class GameServiceEntryActivity extends Activity
{
    private void handleSignInResult(Intent intent)
    {
        // A null result is logged, and nothing is sent to Unity.
        if(intent == null) {
            Log.i("DY_HMS", "signIn intent is null");
            return;
        }
        Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(intent);
        authHuaweiIdTask.addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
            @Override
            public void onSuccess(AuthHuaweiId huaweiId) {
                Log.i("DY_HMS", "sign in success.");
                final AuthHuaweiId authHuaweiId = huaweiId;
                // The cast through Object compiles regardless of the declared return type; if the
                // runtime type differs, it throws ClassCastException.
                PlayersClientImpl client = (PlayersClientImpl) (Object) Games.getPlayersClient(GameLaunching.mainActivity, authHuaweiId);
                Task<Player> getPlayerTask = client.getCurrentPlayer();
                // Only success is handled for the player lookup, so a failure sends nothing to
                // Unity.
                getPlayerTask.addOnSuccessListener(new OnSuccessListener<Player>() {
                    @Override
                    public void onSuccess(Player player) {
                        JSONObject json = new JSONObject();
                        String playerId = player.getPlayerId();
                        // The level is turned into text, and all four values are passed through
                        // a_2.a before being stored.
                        String playerLevel = Integer.toString(player.getLevel());
                        String playerSign = player.getPlayerSign();
                        String timestamp = player.getSignTs();
                        try {
                            json.put("playerId", a_2.a(playerId));
                            json.put("playerLevel", a_2.a(playerLevel));
                            json.put("playerSign", a_2.a(playerSign));
                            json.put("timestamp", a_2.a(timestamp));
                        } catch (JSONException jsonException) {
                        }
                        // UnitySendMessage takes a GameObject name, a method name and one string
                        // argument. If a JSONException occurred above, the partly filled object is
                        // still sent.
                        UnityPlayer.UnitySendMessage("HuaweiSDK_Unity_GameObject", "OnSignInSuccess",
                                json.toString());
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            public void onFailure(Exception e) {
                Log.e("DY_HMS", "parseAuthResultFromIntent failed");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode)
        {
            // Must match the request code passed to startActivityForResult in onCreate; any other
            // code is only logged.
            case 3000:
                handleSignInResult(data);
                break;
            default:
                Log.i("DY_HMS", String.format("GameService unknown requestCode %d in onActivityResult", requestCode));
                break;
        }
        // Runs for every request code, so this activity lasts for just one sign-in round trip; the
        // player lookup uses GameLaunching.mainActivity, not this activity.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null)
        {
            String type = intent.getStringExtra("GameService_Type");
            // A missing or different type starts no sign-in.
            if(type != null && type.equals("GameService_Type_SignIn"))
            {
                // Uses the default game sign-in parameters.
                HuaweiIdAuthParams authParams = new HuaweiIdAuthParamsHelper(
                        HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME).createParams();
                HuaweiIdAuthService authService = HuaweiIdAuthManager.getService(GameLaunching.mainActivity, authParams);
                startActivityForResult(authService.getSignInIntent(), 3000);
            }
        }
    }
}
