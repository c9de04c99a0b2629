/*
 * Starts sign-in by launching GameServiceEntryActivity from GameLaunching.mainActivity, with the
 * type extra that its onCreate checks for.
 */
package com.zallarix.hms.GameService;

import android.content.Intent;

public class GameSigningIn {

    public static void SignIn() {
        Intent intentTemp = new Intent(GameLaunching.mainActivity, GameServiceEntryActivity.class);
        intentTemp.putExtra("GameService_Type", "GameService_Type_SignIn");
        GameLaunching.mainActivity.startActivity(intentTemp);
    }
}
