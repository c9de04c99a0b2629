/*
 * Checks that PermissionCheck.fetchConfig asks the ApmServer only once per account. A repeat call
 * for the same uid is answered from what was kept, and a new uid sends a new request.
 */
package app.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import app.monitor.util.MonitorHandler;

import com.zallarix.monitor.core.collector.MonitorController;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servers.ApmServer;
import upload.uploader.UploadConfig;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckTest {
    private final ApmServer apm = new ApmServer();
    private final List<String> answers = new ArrayList<>();
    private final ConfigHttpClient.ConfigListener listener = new ConfigHttpClient.ConfigListener() {
        @Override
        public void onFail() {
            answers.add("fail");
        }

        @Override
        public void onSuccess(String config) {
            answers.add(config);
        }
    };

    @After
    public void tearDown() {
        apm.stop();
    }

    /**
     * Sets the account, starts the fetch with a body naming the uid, then runs the monitor
     * thread's queue so the request and listener calls finish before returning.
     */
    private void fetch(int uid) {
        UploadConfig.userId = uid;
        PermissionCheck.fetchConfig("{\"uid\":" + uid + "}", listener, 1);
        shadowOf(MonitorHandler.getThread().getLooper()).idle();
    }

    @Test
    public void theConfigIsAskedOnceADayPerAccount() throws Exception {
        MonitorController.getInstance().setContext(RuntimeEnvironment.getApplication());
        MonitorController.grayConfigHost = apm.start();
        apm.profile = "{\"gray\":1}";

        fetch(5);
        fetch(5);
        // The second fetch for uid 5 sent nothing but still got the config.
        assertEquals(1, apm.received.size());
        assertEquals(List.of("{\"gray\":1}", "{\"gray\":1}"), answers);

        fetch(6);
        assertEquals(2, apm.received.size());
        // The new request's body is exactly the JSON passed in.
        assertEquals("{\"uid\":6}", apm.received.get(1).body);
    }
}
