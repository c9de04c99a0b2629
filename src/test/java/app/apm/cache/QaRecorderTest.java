/*
 * Tests QaRecorder's per-second samples, fed through RealTimeClient, and a full QA upload through
 * QaUploader to a local ApmServer, whose token the assertions expect as qa1. The sample list is
 * static and is cleared before each test, and the screenshot setting is turned off after it. The
 * upload runs off the test thread, so results are awaited on the server and deletion is polled.
 */
package app.apm.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.monitor.data.QaConfig;
import app.sysutil.StorageUtil;

import com.zallarix.monitor.core.collector.MonitorController;
import com.zallarix.monitor.ui.RealTimeClient;
import com.zallarix.uploaddata.upload.misc.SdkConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servers.ApmServer;
import upload.uploader.QaUploader;

@RunWith(RobolectricTestRunner.class)
public class QaRecorderTest {
    private final ApmServer apm = new ApmServer();

    @Before
    public void setUp() throws Exception {
        // Upload paths are appended straight to this host, hence the trailing '/'.
        MonitorController.buglyQaHost = apm.start() + "/";
        SdkConfig.appContext = RuntimeEnvironment.getApplication();
        MonitorController.setGrayEnabled(true);
        // samples is static and would otherwise carry entries over between tests.
        QaRecorder.samples.clear();
    }

    @After
    public void tearDown() {
        RealTimeClient.getInstance().setScreenshotEnabled(false);
        apm.stop();
    }

    @Test
    public void eachSecondOfARecordingIsKept() {
        RealTimeClient client = RealTimeClient.getInstance();
        client.setScreenshotEnabled(true);
        client.recordSample(1000, 1000, 100, "game:100", 2048, 0, 0, 0, "");
        client.recordSample(2000, 1200, 150, "game:150", 4096, 20480, 10240, 1500, "");

        // The last entry holds the second call's sample.
        QaRecorder.FrameSample sample = QaRecorder.samples.get(QaRecorder.samples.size() - 1);
        // The expected values follow from the two calls: 2000 ms is second 2; cpu 25 is the third
        // argument's rise (50) over the second's (200); 4096, 20480 and 10240 divided by 1024 give
        // 4, 20 and 10.
        assertEquals(2, sample.time);
        assertEquals(25, sample.cpu);
        assertEquals(4, sample.memory);
        assertEquals("KB/s received", 20, sample.netIn);
        assertEquals("KB/s sent", 10, sample.netOut);
        assertEquals(1500, sample.power);
    }

    @Test
    public void screenCapturesGoUpZippedUnderTheUploadsToken() throws Exception {
        QaUploader.getInstance().init(RuntimeEnvironment.getApplication());
        File captures = new File(StorageUtil.getStoragePath("apm") + "/QAScreenCapture");
        captures.mkdirs();
        // One capture file is enough for the uploader to zip and send the folder.
        Files.write(new File(captures, "1700000001.jpg").toPath(), new byte[]{1, 2, 3});
        QaRecorder.addSample(1700000000000L, 10, 100, 1, 2, 60, 0);
        QaRecorder.addSample(1700000003000L, 12, 101, 1, 2, 59, 0);

        QaRecorder.upload(new QaConfig("castle", "g1", "smoke", "m3a5", "id", "phone", "1.0", "2021", false, "7", "1.4"));

        ApmServer.Received pictures = apm.await("/upload_pic");
        // The zip is named after the token, and the token_id part carries its three bytes.
        assertTrue(pictures.body.contains("filename=\"qa1.zip\""));
        assertTrue(pictures.body.contains("name=\"token_id\"\r\nContent-Length: 3\r\n\r\nqa1"));
        // The final form carries the same token as the pictures upload.
        assertEquals("qa1", apm.await("/upload_dy_info").field("token_id"));
        // The sent captures may be deleted after the requests arrive, so the test polls for up to
        // 5 s before asserting.
        for (int waited = 0; waited < 5000 && captures.list().length > 0; waited += 20) {
            Thread.sleep(20);
        }
        assertArrayEquals("sent captures are deleted", new String[0], captures.list());
    }
}
