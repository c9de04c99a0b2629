/*
 * Vivo push action listener; the constructor takes a Context but stores nothing.
 */
package com.zallarix.pushservice.sdk.channel;

import android.content.Context;

import com.vivo.push.IPushActionListener;

/**
 *VIVO推送适配类
 */

public class VivoActionListener implements IPushActionListener {
    public VivoActionListener(Context context) {
    }


}
