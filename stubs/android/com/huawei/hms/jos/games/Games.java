// Stand-in for HMS Game Service's Games, outside code that is not served here: it hands out the players client of a
// signed-in account.
package com.huawei.hms.jos.games;

import android.app.Activity;

import com.huawei.hms.jos.games.player.PlayersClientImpl;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public class Games {
    public static PlayersClientImpl getPlayersClient(Activity activity, AuthHuaweiId huaweiId) {
        return new PlayersClientImpl(huaweiId);
    }
}
