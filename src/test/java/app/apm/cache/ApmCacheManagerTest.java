/*
 * Checks ApmCacheManager's upload rules against a local CrashServer used as the error host.
 * Through uploadAll, a cached 20-sample record is sent, a 5-sample one is dropped, and every
 * cached file is removed. Nothing is sent while SdkConfig.networkEnabled is false. Both tests
 * share the manager singleton and static config, so setUp and tearDown reset what they change.
 */
package app.apm.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import app.monitor.data.BuglyApmRecord;
import app.monitor.record.ApmRecord;
import app.sysutil.StorageUtil;

import com.zallarix.monitor.core.collector.MonitorController;
import com.zallarix.uploaddata.upload.misc.OkHttpUtil;
import com.zallarix.uploaddata.upload.misc.SdkConfig;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servers.CrashServer;
import upload.uploader.UploadConfig;

@RunWith(RobolectricTestRunner.class)
public class ApmCacheManagerTest {
    private final CrashServer crash = new CrashServer();
    private final ApmCacheManager cache = ApmCacheManager.getInstance();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkConfig.appContext = app;
        OkHttpUtil.init(app);
        // APM reports go to the error host, so pointing it here captures them under /error.
        UploadConfig.errorHost = crash.start() + "/error";
        MonitorController.setUploadEnabled(true);
        MonitorController.setGrayEnabled(false);
    }

    @After
    public void tearDown() {
        // networkEnabled is static; restoring it keeps a failed test from silencing the next one.
        SdkConfig.networkEnabled = true;
        crash.stop();
    }

    /**
     * Builds a record of the given length: the cpu argument alternates 10 and 20, the byte count
     * grows by 2048 per sample, and the other values stay fixed.
     */
    private static ApmRecord record(int samples) {
        ApmRecord record = new ApmRecord();
        for (int i = 0; i < samples; i++) {
            record.add(10 + i % 2 * 10, 100, 60, i * 2048L, 1500, true, 31.5);
        }
        return record;
    }

    @Test
    public void uploadAllSendsALeftRecordOfTwentySamplesAndDropsAShorterOne() throws Exception {
        // Each save is filed under the current userId, so changing it between saves gives two
        // separate cache files.
        UploadConfig.userId = 1;
        cache.saveToFile(record(20));
        UploadConfig.userId = 2;
        cache.saveToFile(record(5));

        cache.uploadAll(app);

        List<CrashServer.Received> sent = crash.await("/error", 1);
        // An extra wait, so a second report sent by mistake would still be counted.
        Thread.sleep(300);
        assertEquals(1, crash.received.size());
        // cpu_uti 15 is the mean of the alternating 10 and 20; network_flow 38 is the last
        // sample's 19 × 2048 bytes in KB (38912 / 1024); charging true shows as 1.
        assertEquals("memory_pss:100,cpu_uti:15,fps:60,battery_power:1500,network_flow:38,battery_charge:1,"
                + "battery_temp:31.5", new JSONObject(sent.get(0).body).getString("body"));
        // Both files are gone: the sent one and the dropped short one.
        assertEquals(0, new File(StorageUtil.getApmDir()).list().length);
    }

    @Test
    public void nothingGoesUpWhileAutoUploadIsOff() throws Exception {
        SdkConfig.networkEnabled = false;
        // Both upload paths are tried while the network is off; neither is sent or kept for later,
        // as only one request arrives in all.
        cache.uploadApm(record(3).getReport());
        cache.uploadToBugly(new BuglyApmRecord(1, 5, 80, Collections.<String>emptyList()));
        SdkConfig.networkEnabled = true;
        cache.uploadToBugly(new BuglyApmRecord(2, 5, 90, Collections.<String>emptyList()));

        List<CrashServer.Received> sent = crash.await("/error", 1);
        Thread.sleep(300);
        assertEquals(1, crash.received.size());
        // The first 13 characters show the record sent after the network came back, memory 90, not
        // the earlier 80.
        assertEquals("memory_pss:90", new JSONObject(sent.get(0).body).getString("body").substring(0, 13));
    }
}
