/*
 * Robolectric tests exercise JarDYCallMain's static API end to end: joining a voice channel on
 * local ports, audio routing and recording, voice messages uploaded to and downloaded from a local
 * VoiceServer, background task polling, and reconnect rules driven by callbacks injected into the
 * engine. Results are read from return codes, from the CallBack object, and from messages sent to
 * UnityPlayer under object DYCallManager, which messages() filters by method. bind() restores
 * process-wide static state before every test, because earlier tests change the engine field, the
 * server list and the load-task queue.
 */
package com.zallarix.jardycall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.zallarix.audio.manager.VoiceEngineCallParam;
import com.zallarix.audio.manager.VoiceEngineImpl;
import com.zallarix.http.VoiceEngineHttpTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import servers.VoiceServer;

@RunWith(RobolectricTestRunner.class)
public class JarDYCallMainTest {
    private final List<String> serviceEvents = new ArrayList<>();
    private Application app;
    private String dir;

    @Before
    public void bind() throws Exception {
        // Set before binding and cleared in unbind(), since a system property outlives one test in
        // the same JVM.
        System.setProperty("robolectric.bindRealServices", "true");
        app = RuntimeEnvironment.getApplication();
        dir = app.getCacheDir().getPath();
        // UninstallDYCall drops the engine, after which install and init return -2, so the static
        // field is put back to the engine singleton through reflection before each test.
        Field engine = JarDYCallMain.class.getDeclaredField("mVoiceEngineImpl");
        engine.setAccessible(true);
        engine.set(null, VoiceEngineImpl.Instance());
        // Entries added by earlier tests are cleared, so the entry joinChannel adds is the first
        // one.
        JarDYCallMain.getmServers().getmInfo().clear();
        // Drains results left in the load-task queue so pollTask() only sees this test's results.
        while (VoiceEngineHttpTask.Instance().PollLoadTask() != null) {
        }
        JarDYCallMain.AndroidBound(app, new UnityServiceListener() {
            public void OnAudioServiceConnectedFunc() {
                serviceEvents.add("connected");
            }

            public void OnAudioServiceDisconnectedFunc() {
                serviceEvents.add("disconnected");
            }
        });
        // Idling runs whatever binding posted to the main thread, and clearing afterwards keeps
        // messages from setup out of every count.
        shadowOf(Looper.getMainLooper()).idle();
        UnityPlayer.sentMessages.clear();
    }

    @After
    public void unbind() {
        System.clearProperty("robolectric.bindRealServices");
    }

    /** Inits the call engine and joins channel 1001 on the given servers' first entry. */
    private void joinChannel(int... udpPorts) {
        assertEquals(0, JarDYCallMain.InitDYRealCall(0, "m3a5", dir, 2));
        for (int port : udpPorts) {
            JarDYCallMain.getmServers().addInfo("127.0.0.1", "127.0.0.1", 1, port - 1, port, port + 1);
        }
        assertEquals(0, JarDYCallMain.StartChannelDYCall('1', "player1", "secret", 1001, 2, 3));
    }

    private List<String> messages(String method) {
        List<String> found = new ArrayList<>();
        // The list is locked while it is scanned, so a message appended from another thread can't
        // break the iteration.
        synchronized (UnityPlayer.sentMessages) {
            for (String[] message : UnityPlayer.sentMessages) {
                if (message[0].equals("DYCallManager") && message[1].equals(method)) {
                    found.add(message[2]);
                }
            }
        }
        return found;
    }

    private VoiceEngineHttpTask.HttpTaskResult pollTask() throws InterruptedException {
        // Waits at most 250 × 20 ms = 5 s for PollLoadTaskDYCall to return 0; getTaskResult is
        // returned even on timeout, whatever it then holds.
        for (int i = 0; i < 250 && JarDYCallMain.PollLoadTaskDYCall() != 0; i++) {
            Thread.sleep(20);
        }
        return JarDYCallMain.getTaskResult();
    }

    /**
     * Initialises recording, records under recordId for about millis of wall time, and returns the
     * path StopRecordAudioDYCall gives.
     */
    private String record(int recordId, long millis) throws InterruptedException {
        assertEquals(0, JarDYCallMain.InitDYRecord("m3a5", dir + "/log", dir + "/dya", dir + "/download", 1));
        assertEquals(0, JarDYCallMain.RecordAudioDYCall(recordId, 60));
        Thread.sleep(millis);
        return JarDYCallMain.StopRecordAudioDYCall();
    }

    @Test
    public void installAndBindConnectTheServiceUninstallDropsTheEngine() {
        assertEquals(0, JarDYCallMain.InstallDYCall());
        assertEquals(List.of("connected"), serviceEvents);

        assertEquals(0, JarDYCallMain.UninstallDYCall());
        // With the engine gone, both install and init report -2 until bind() restores it.
        assertEquals(-2, JarDYCallMain.InstallDYCall());
        assertEquals(-2, JarDYCallMain.InitDYRealCall(0, "m3a5", dir, 2));
    }

    @Test
    public void uninitAfterUninstallStillSucceeds() {
        assertEquals(0, JarDYCallMain.InitDYRealCall(0, "m3a5", dir, 2));
        assertEquals(0, JarDYCallMain.InitDYRecord("m3a5", dir + "/log", dir + "/dya", dir + "/download", 1));
        // Tearing down talk and recording after uninstall still returns 0.
        assertEquals(0, JarDYCallMain.UninstallDYCall());
        assertEquals(0, JarDYCallMain.UnInitDYRealTalk());
        assertEquals(0, JarDYCallMain.UnInitDYRecord());
    }

    @Test
    public void channelJoinsAndReportsToUnity() throws Exception {
        joinChannel(7001);
        // Joining reports two device results and one auth result whose result field is 1.
        assertEquals(2, messages("DeviceResultCB").size());
        assertEquals(1, new JSONObject(messages("AuthResultCB").get(0)).getInt("result"));
        assertTrue(messages("VoiceInfoCB").get(0).contains("\"server\":\"127.0.0.1:7001\""));

        assertEquals(0, JarDYCallMain.EnableMicDYCall(true, 7));
        assertEquals(0, JarDYCallMain.AdjustMicVolDYCall(1.5f, 7));
        assertEquals(0, JarDYCallMain.EnablePlayDYCall(true, 8, 0));
        assertEquals(0, JarDYCallMain.AdjustPlayerVolDYCall(0.5f, 8, 0));
        // The second speaking-level message lists one speaker, and the callback keeps that
        // speaker's level as the 1.5 set for id 7.
        assertEquals(1, new JSONObject(messages("SpeakingLevelStatusCB").get(1)).getInt("num"));
        assertArrayEquals(new float[]{1.5f}, JarDYCallMain.getCallBack().getSpeakingLevelStatusLevel(), 0);

        assertEquals(0, JarDYCallMain.PauseDYCall());
        // Pausing while already paused returns -124 instead of 0.
        assertEquals(-124, JarDYCallMain.PauseDYCall());
        assertEquals(0, JarDYCallMain.ResumeDYCall());
        assertEquals(0, JarDYCallMain.StopChannelDYCall(1001));
        // Stopping channel 1001 a second time returns -121.
        assertEquals(-121, JarDYCallMain.StopChannelDYCall(1001));
        assertEquals(0, JarDYCallMain.UnInitDYRealTalk());
    }

    @Test
    public void loudSpeakerSwitchesTheAudioRoute() {
        joinChannel(7001);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        JarDYCallMain.SetLoudSpeaker(1);
        assertTrue(audio.isSpeakerphoneOn());
        JarDYCallMain.SetLoudSpeaker(0);
        assertFalse(audio.isSpeakerphoneOn());
        // Turning the speaker off leaves the audio mode at MODE_IN_COMMUNICATION.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
    }

    @Test
    public void callRecordingWritesTheCallAndRawCaptureStops() throws Exception {
        joinChannel(7001);
        File file = new File(dir, "call.wav");
        assertEquals(0, JarDYCallMain.StartRecordCallDYCall(5, file.getPath(), 0, 0));
        assertEquals(0, JarDYCallMain.StartRecordDataDYCall(0.02f));
        Thread.sleep(200);
        assertEquals(0, JarDYCallMain.StopRecordDataDYCall());
        assertEquals(0, JarDYCallMain.StopRecordCallDYCall(5));
        // The lower bound is 44 + 200 × 32 = 6444 bytes: a 44-byte WAV header plus 32 bytes for
        // each millisecond of the 200 ms wait.
        assertTrue(file.length() >= 44 + 200 * 32);
        // The raw capture block at the 0.02 s interval is 640 bytes, the same rate: 20 ms × 32
        // bytes.
        assertEquals(640, JarDYCallMain.getCallBack().getRecordDataByte().length);
        // Stopping the already stopped recording for id 5 returns -34.
        assertEquals(-34, JarDYCallMain.StopRecordCallDYCall(5));
    }

    @Test
    public void voiceMessageRecordsPlaysAndTranscribes() throws Exception {
        assertEquals(0, JarDYCallMain.InitDYRecord("m3a5", dir + "/log", dir + "/dya", dir + "/download", 1));
        assertEquals(0, JarDYCallMain.RecordAudioDYCall(21, 60));
        assertEquals(1, JarDYCallMain.IsAudioRecordingDYCall());
        assertEquals(0, JarDYCallMain.AdjustAudioRecordVolDYCall(1f));
        assertEquals(0f, JarDYCallMain.RecordAudioVolumeDYCall(21), 0);
        Thread.sleep(400);
        String file = JarDYCallMain.StopRecordAudioDYCall();
        assertEquals(0, JarDYCallMain.IsAudioRecordingDYCall());
        int duration = JarDYCallMain.AudioDurationDYCall(file);
        // A 400 ms recording must report a duration of at least 400 and below 2000.
        assertTrue(duration >= 400 && duration < 2000);

        assertEquals(0, JarDYCallMain.AdjustAudioPlayVolDYCall(0.8f));
        assertEquals(0, JarDYCallMain.PlayAudioDYCall(file, 1, ""));
        assertEquals(1, JarDYCallMain.IsAudioPlayingDYCall(file));
        assertEquals(0, JarDYCallMain.SetAudioPlayPosDYCall(file, 100));
        assertEquals(0, JarDYCallMain.PausePlayAudioDYCall(file, true));
        int paused = JarDYCallMain.GetAudioPlayPosDYCall(file);
        Thread.sleep(50);
        // Two reads 50 ms apart must match, so the position holds while paused.
        assertEquals(paused, JarDYCallMain.GetAudioPlayPosDYCall(file));
        assertEquals(0, JarDYCallMain.IsAudioPlayingDYCall(file));
        assertEquals(0, JarDYCallMain.StopPlayAudioDYCall(file));
        // After stop, the position query for the file returns -34.
        assertEquals(-34, JarDYCallMain.GetAudioPlayPosDYCall(file));

        assertEquals(0, JarDYCallMain.StartTranscribe(file));
        assertEquals(0, JarDYCallMain.StopTranscribe());
        JSONObject info = new JSONObject(messages("GetVoiceExInfo").get(0));
        // Transcribing sends a GetVoiceExInfo message whose duration equals AudioDurationDYCall's
        // value for the same file.
        assertEquals(duration, info.getInt("duration"));
        assertEquals(0, JarDYCallMain.UnInitDYRecord());
    }

    @Test
    public void voiceMessageUploadsAndDownloads() throws Exception {
        VoiceServer server = new VoiceServer();
        String url = server.start();
        try {
            String file = record(31, 100);
            assertEquals(0, JarDYCallMain.UploadAudioDYCall(file, url + "/upload", "hello", 31, 1));
            VoiceEngineHttpTask.HttpTaskResult upload = pollTask();
            // Upload results carry type 2 and download results type 1, each with the rid passed to
            // the call.
            assertEquals(2, upload.getType());
            assertEquals(31, upload.getRid());
            assertEquals(0, upload.getPerrCode());
            // The text given to UploadAudioDYCall reaches the server as form field "title".
            assertEquals("hello", server.uploads.get(0).fields.get("title"));

            // The upload result's string is passed straight back as the download address.
            assertEquals(0, JarDYCallMain.DownloadAudioDYCall(upload.getStr(), 32, 1));
            VoiceEngineHttpTask.HttpTaskResult download = pollTask();
            assertEquals(1, download.getType());
            assertEquals(0, download.getPerrCode());
            // download.getStr() is the local path of the downloaded file, which must match the
            // recording byte for byte.
            assertArrayEquals(Files.readAllBytes(new File(file).toPath()), Files.readAllBytes(new File(download.getStr()).toPath()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void taskPollingQueuesResultsAndReportsFailures() throws Exception {
        VoiceServer server = new VoiceServer();
        String url = server.start();
        try {
            assertEquals(0, JarDYCallMain.InitDYRecord("m3a5", dir + "/log", dir + "/dya", dir + "/download", 1));
            // With nothing queued, the poll returns -35.
            assertEquals(-35, JarDYCallMain.PollLoadTaskDYCall());
            assertEquals(0, JarDYCallMain.DownloadAudioDYCall(url + "/voice/5.wav", 41, 1));
            assertEquals(0, JarDYCallMain.DownloadAudioDYCall(url + "/voice/6.wav", 42, 1));
            // Waits up to 5 s until both downloads have queued results, so the polls below read
            // both.
            for (int i = 0; i < 250 && queuedTasks() < 2; i++) {
                Thread.sleep(20);
            }
            VoiceEngineHttpTask.HttpTaskResult first = pollTask();
            assertFalse(first.isFinishTask());
            // The first queued result is not a finishing one and carries -50000; the second
            // finishes, after which the queue is empty again.
            assertEquals(-50000, first.getPerrCode());
            assertTrue(pollTask().isFinishTask());
            assertEquals(-35, JarDYCallMain.PollLoadTaskDYCall());
        } finally {
            server.stop();
        }
    }

    /** Results waiting in VoiceEngineHttpTask's queue. */
    private static int queuedTasks() throws Exception {
        // The result list is private, so reflection reads its size; the public API only polls one
        // result at a time.
        Field results = VoiceEngineHttpTask.class.getDeclaredField("m_httpTaskResults");
        results.setAccessible(true);
        return ((List<?>) results.get(VoiceEngineHttpTask.Instance())).size();
    }

    @Test
    public void reconnectsAfterAuthFailureAtMostFourTimes() {
        joinChannel(7001);
        CallBack callBack = JarDYCallMain.getCallBack();
        for (int failure = 1; failure <= 5; failure++) {
            // Auth result 6 for channel 1001 goes straight into the engine callback, and each
            // UpdateDYCall tick lets the reconnect logic act on it.
            callBack.voiceEngineCall.AuthResult(1001, 6);
            JarDYCallMain.UpdateDYCall(0.02f);
        }
        // The first join and four reconnects; the fifth failure is not retried.
        assertEquals(5, messages("AuthResultCB").stream().filter(m -> m.endsWith("\"result\":1}")).count());
        // A manual reconnect still works after the automatic retries are used up, adding a sixth
        // successful auth.
        JarDYCallMain.ReconnectDYCall();
        assertEquals(6, messages("AuthResultCB").stream().filter(m -> m.endsWith("\"result\":1}")).count());
    }

    @Test
    public void reconnectsOnlyWhenHeartbeatAndPacketsBothTimeOut() {
        joinChannel(7001);
        CallBack callBack = JarDYCallMain.getCallBack();
        callBack.voiceEngineCall.HeartBeatStatus(1001, 1, 0);
        JarDYCallMain.UpdateDYCall(0.02f);
        // A heartbeat timeout alone brings no reconnect: only the first join's auth message
        // exists.
        assertEquals(1, messages("AuthResultCB").size());

        callBack.voiceEngineCall.AudioPacketRxStatus(1001, 2);
        JarDYCallMain.UpdateDYCall(0.02f);
        // With a packet timeout as well, the next tick reconnects and clears both flags, so a
        // further tick does nothing.
        assertEquals(2, messages("AuthResultCB").size());
        assertFalse(callBack.g_bHeartBeatTimeOut || callBack.g_bAudioPktTimeOut);
        JarDYCallMain.UpdateDYCall(0.02f);
        assertEquals(2, messages("AuthResultCB").size());
    }

    @Test
    public void querySpeakersFillsTheVolumesOfTheSpeakingIds() {
        joinChannel(7001);
        int[] ids = {3, 7, 9};
        float[] volumes = {-1, -1, -1};
        // Before any mic is enabled, the query returns -2.
        assertEquals(-2, JarDYCallMain.QuerySpeakersDYCall(ids, volumes, 3, 0));
        JarDYCallMain.EnableMicDYCall(true, 7);
        JarDYCallMain.AdjustMicVolDYCall(1.5f, 7);
        JarDYCallMain.EnableMicDYCall(true, 9);
        JarDYCallMain.AdjustMicVolDYCall(0.25f, 9);
        assertEquals(0, JarDYCallMain.QuerySpeakersDYCall(ids, volumes, 3, 0));
        // Only ids with an enabled mic get a volume, written at the same index as in ids; id 3
        // keeps its -1.
        assertArrayEquals(new float[]{-1, 1.5f, 0.25f}, volumes, 0);
    }

    @Test
    public void serverListGivesTheChannelItsServerAndGateways() throws Exception {
        joinChannel(7001);
        Field config = CallBack.class.getDeclaredField("config");
        config.setAccessible(true);
        // The engine parameters are private, so reflection reads the config that the last
        // StartChannelDYCall built.
        VoiceEngineCallParam single = (VoiceEngineCallParam) config.get(JarDYCallMain.getCallBack());
        assertEquals("127.0.0.1", single.getAsip());
        assertEquals(7001, single.getAsport());
        // With one entry, the audio server is that entry's middle port and the gateway string is
        // empty.
        assertEquals("", single.getDgwParam());

        // A second entry is added and the channel started again; the audio server stays on the
        // first entry's 7001.
        JarDYCallMain.getmServers().addInfo("127.0.0.1", "127.0.0.1", 2, 7100, 7101, 7102);
        assertEquals(0, JarDYCallMain.StartChannelDYCall('1', "player1", "secret", 1001, 2, 3));
        VoiceEngineCallParam two = (VoiceEngineCallParam) config.get(JarDYCallMain.getCallBack());
        assertEquals(7001, two.getAsport());
        JSONObject gateways = new JSONObject(two.getDgwParam());
        assertEquals(2, gateways.getJSONArray("servers").length());
        // The gateway JSON lists both entries, and the second entry's first "normal" array holds
        // 7101 at index 2.
        assertEquals(7101, gateways.getJSONArray("servers").getJSONObject(1).getJSONArray("s")
                .getJSONObject(0).getJSONArray("normal").getInt(2));
    }
}
