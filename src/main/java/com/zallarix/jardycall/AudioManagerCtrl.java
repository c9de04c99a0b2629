/*
 * Static helpers that pass strings from Java to Unity through UnityPlayer.UnitySendMessage. Log
 * lines go to the DYCallBaseGO object, and callback payloads go to DYCallManager, with SetSpCB
 * converting its integer result to text first.
 */
package com.zallarix.jardycall;

import com.unity3d.player.UnityPlayer;

public class AudioManagerCtrl
{
    public static void Log(String log)
    {
        UnityPlayer.UnitySendMessage("DYCallBaseGO", "AndroidSend", log);
    }
    public static void RealCallBackToUnity(String methodName, String jsons)
    {
        UnityPlayer.UnitySendMessage("DYCallManager", methodName, jsons);
    }
    public static void SetSpCB(int result)
    {
        UnityPlayer.UnitySendMessage("DYCallManager", "AndroidCB", String.valueOf(result));
    }
    public static void ReturnVoiceExInfo(String jsons)
    {
        UnityPlayer.UnitySendMessage("DYCallManager", "GetVoiceExInfo", jsons);
    }
}
