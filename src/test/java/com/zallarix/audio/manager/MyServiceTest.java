/*
 * Tests VoiceEngineImpl after binding it to the audio service, with Robolectric's real service
 * binding switched on for the bind only. One test passes a dynamic proxy as the callback to show
 * that an exception thrown from a callback does not stop later callbacks. The other checks that
 * the voice-message side can still be stopped and released after the call engine has been
 * released.
 */
package com.zallarix.audio.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zallarix.audio.speech.VoiceEngineConfigEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
    /** The engine bound to the real audio service, as on a device. */
    private VoiceEngineImpl boundEngine(Application app) {
        VoiceEngineImpl engine = VoiceEngineImpl.Instance();
        // The property makes Robolectric bind real services, so Bound reaches the service. It is
        // cleared in finally, so other code keeps the default even if binding throws.
        System.setProperty("robolectric.bindRealServices", "true");
        try {
            engine.Bound(app);
            // Running the main looper delivers the service connection before the engine is used.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.clearProperty("robolectric.bindRealServices");
        }
        return engine;
    }

    @Test
    public void aCallbackThatThrowsDoesNotSilenceLaterEvents() {
        Application app = RuntimeEnvironment.getApplication();
        VoiceEngineImpl engine = boundEngine(app);
        List<Integer> authResults = new ArrayList<>();
        // The proxy returns null for every callback method and records the second argument of each
        // AuthResult. It throws on the first AuthResult only.
        VoiceEngineImpl.VoiceEngineCallBack callBack = (VoiceEngineImpl.VoiceEngineCallBack) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{VoiceEngineImpl.VoiceEngineCallBack.class}, (proxy, method, args) -> {
                    if (method.getName().equals("AuthResult")) {
                        authResults.add((Integer) args[1]);
                        if (authResults.size() == 1) {
                            throw new IllegalStateException("the first answer fails");
                        }
                    }
                    return null;
                });
        VoiceEngineConfig config = new VoiceEngineConfig();
        config.setFileDir(app.getCacheDir().getPath());
        // 0 is the success code for Init, StartCall and the release and stop calls below.
        assertEquals(0, engine.Init(callBack, config));
        VoiceEngineCallParam param = new VoiceEngineCallParam();
        param.setAsip("127.0.0.1");
        param.setAsport(7001);
        param.setChannelId(1);

        assertEquals(0, engine.StartCall(param));
        // Each of the two identical StartCall calls yields an AuthResult of 1, so the second event
        // arrives even though the first callback threw.
        assertEquals(0, engine.StartCall(param));
        assertEquals(List.of(1, 1), authResults);
    }

    @Test
    public void transcribeStopsAfterTheCallEngineIsReleased() {
        Application app = RuntimeEnvironment.getApplication();
        VoiceEngineImpl engine = boundEngine(app);
        VoiceEngineConfigEx configEx = new VoiceEngineConfigEx();
        configEx.setDyaDir(app.getCacheDir().getPath() + "/dya");
        // InitEx gets a null callback and a directory under the cache dir for its files.
        assertEquals(0, engine.InitEx(null, configEx));
        VoiceEngineConfig config = new VoiceEngineConfig();
        config.setFileDir(app.getCacheDir().getPath());
        assertEquals(0, engine.Init(null, config));
        assertEquals(0, engine.Release());

        // Voice messages are still initialised, so the stand-in engine answers OK.
        assertEquals(0, engine.StopTranscribe());
        assertEquals(0, engine.ReleaseEx());
    }
}
