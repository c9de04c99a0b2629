/*
 * Holds the voice engine's extended listener in engineExCallback. ConvertDyaCallback logs the tag
 * and keeps the reference to the latest data array without copying it. VoiceExInfoCallback passes
 * its JSON string unchanged to DYCallManager's GetVoiceExInfo method through
 * AudioManagerCtrl.ReturnVoiceExInfo.
 */
package com.zallarix.jardycall;

import android.util.Log;

import com.zallarix.audio.manager.VoiceEngineImpl;

public class ExCallBack {
    private byte[] convertDyaCallbackByte = new byte[0];
    private String JsonDataReturnToUnity = "";
    public VoiceEngineImpl.VoiceEngineExCallback engineExCallback;
    private VoiceEngineImpl mVoiceEngineImpl;

    public ExCallBack(VoiceEngineImpl mImpl)
    {
        this.mVoiceEngineImpl = mImpl;
        engineExCallback = new VoiceEngineImpl.VoiceEngineExCallback() {
            @Override
            public void ConvertDyaCallback(int channelId, int tag, byte[] data, int datasize) {
                Log.d("cline", "android 层回调 ConvertDyaCallback! tag:" + tag);
                convertDyaCallbackByte = data;
            }
            @Override
            public void VoiceExInfoCallback(String jsons) {
                AudioManagerCtrl.ReturnVoiceExInfo(jsons);
            }
        };
    }
}
