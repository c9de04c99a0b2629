// Stand-in for HMS Account Kit's HuaweiIdAuthService, a sign-in service that is not rebuilt here: its sign-in intent
// opens the sign-in screen stand-in, SignInActivity.
package com.huawei.hms.support.hwid.service;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.support.hwid.SignInActivity;

public class HuaweiIdAuthService {
    private final Activity activity;

    public HuaweiIdAuthService(Activity activity) {
        this.activity = activity;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, SignInActivity.class);
    }
}
