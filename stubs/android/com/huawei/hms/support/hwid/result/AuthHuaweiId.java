// Stand-in for HMS Account Kit's AuthHuaweiId, a sign-in service's record that is not rebuilt here: the account that
// signed in, with its game player.
package com.huawei.hms.support.hwid.result;

import com.huawei.hms.jos.games.player.Player;

public class AuthHuaweiId {
    public final Player player;

    public AuthHuaweiId(Player player) {
        this.player = player;
    }
}
