// Stand-in for HMS Account Kit's HuaweiIdAuthManager, a sign-in service that is not rebuilt here: it opens the sign-in
// service and reads the sign-in screen's answer.
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

public class HuaweiIdAuthManager {
    public static HuaweiIdAuthService getService(Activity activity, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService(activity);
    }

    /** The account that signed in on the sign-in screen, or a failure when no one did. */
    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        Player player = (Player) data.getSerializableExtra(SignInActivity.EXTRA_PLAYER);
        if (player == null) {
            return new Task<>(null, new Exception("sign-in cancelled: no one signed in"));
        }
        return new Task<>(new AuthHuaweiId(player), null);
    }
}
