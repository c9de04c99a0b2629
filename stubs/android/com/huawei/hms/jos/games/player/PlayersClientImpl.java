// Stand-in for HMS Game Service's players client, a sign-in service that is not rebuilt here: the current player is
// the one who signed in to the account.
package com.huawei.hms.jos.games.player;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public class PlayersClientImpl {
    private final AuthHuaweiId huaweiId;

    public PlayersClientImpl(AuthHuaweiId huaweiId) {
        this.huaweiId = huaweiId;
    }

    public Task<Player> getCurrentPlayer() {
        return new Task<>(huaweiId.player, null);
    }
}
