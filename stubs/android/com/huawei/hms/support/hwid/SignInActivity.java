// Stand-in for the HMS sign-in screen (HUAWEI ID), a sign-in service that is not rebuilt here. It shows nothing and
// signs no one in: it finishes at once, answering "cancelled", unless a test's own call has set the player who signs in.
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.jos.games.player.Player;

public class SignInActivity extends Activity {
    static final String EXTRA_PLAYER = "player";

    /** The player who signs in on this screen; null (the default): no one does. Only a test sets it. */
    public static Player player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = new Intent();
        if (player != null) {
            answer.putExtra(EXTRA_PLAYER, player);
        }
        setResult(player == null ? RESULT_CANCELED : RESULT_OK, answer);
        finish();
    }
}
