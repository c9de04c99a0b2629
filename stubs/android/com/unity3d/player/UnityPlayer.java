// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer), a host program that is not rebuilt here.
// It is an empty FrameLayout that keeps the current activity, prints and records each UnitySendMessage call, and accepts
// the lifecycle calls of the activity; destroy() does not end the process.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    /** Every UnitySendMessage call, as {object, method, message}, for tests and the launcher to read. */
    public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<>());

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(new String[]{gameObject, method, message});
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }

    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void start() {
    }

    public void stop() {
    }

    public void lowMemory() {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    /**
     * Unity passes the event to the engine; here none is taken and false always comes back.
     */
    public boolean injectEvent(InputEvent event) {
        return false;
    }
}
