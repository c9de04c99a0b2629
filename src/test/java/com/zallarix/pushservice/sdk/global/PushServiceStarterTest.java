/*
 * Robolectric tests of how the push service is started from an Intent, chiefly through
 * PushServiceStarter.run and PushServiceInvoker.onReceive. When the context refuses the start, the
 * starter instead schedules a JobScheduler job, and that job starts ZallarixPushService itself. A
 * start signal can also pick the log sink and name another package whose service the starter then
 * targets. The second and third tests depend on static state left by onReceive, which the third
 * test partly clears again.
 */
package com.zallarix.pushservice.sdk.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;

import com.zallarix.pushservice.sdk.global.jobcheduler.JobSchedulerService;
import com.zallarix.pushservice.sdk.log.PushLog;
import com.zallarix.pushservice.sdk.util.DeviceNameUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushServiceStarterTest {
    @Test
    public void serviceThatCantBeStartedIsKeptUpByAJob() {
        Application app = RuntimeEnvironment.getApplication();
        // As Android 8 refuses a service start from the background.
        new PushServiceStarter(new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service: app is in background");
            }
        }, new Intent("com.zallarix.pushservice.sdk.action.INVOKE_PUSH_SERVICE")).run();
        // The fallback job is looked up by id 1000; if nothing was scheduled under that id, job is
        // null and the next line fails.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(1000);
        assertEquals(JobSchedulerService.class.getName(), job.getService().getClassName());

        JobSchedulerService jobService = Robolectric.buildService(JobSchedulerService.class).create().get();
        // The job service does not read the JobParameters here, so null is enough, and a true
        // return means the job keeps running.
        assertTrue(jobService.onStartJob(null));
        // Starting the job must issue a plain start of ZallarixPushService in the app.
        assertEquals(ZallarixPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        jobService.onStopJob(null);
        // Stopping the job must release the service connection it held, leaving no bound
        // connections and exactly one unbound one.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void aSavedLogSinkNameOfNoSinkFallsBackToXLog() {
        Application app = RuntimeEnvironment.getApplication();
        // The saved sink name is a real class that is not a log sink, so reading it back on the
        // start signal must fall back to XLogSink.
        PushLog.saveSinkName(app, String.class.getName());
        new PushServiceInvoker().onReceive(app, new Intent("com.zallarix.pushservice.sdk.action.SERVICE_START_SIGNAL"));
        assertEquals("XLogSink", ReflectionHelpers.getStaticField(PushLog.class, "sink").getClass().getSimpleName());
    }

    @Test
    public void startSignalNamesThePackageWhoseServiceIsStarted() {
        Application app = RuntimeEnvironment.getApplication();
        PushServiceInvoker invoker = new PushServiceInvoker();
        // The DY_PACKAGE extra tells the invoker which package's service the next start should
        // target.
        invoker.onReceive(app, new Intent("com.zallarix.pushservice.sdk.action.SERVICE_START_SIGNAL")
                .putExtra("DY_PACKAGE", "com.other.game"));
        new PushServiceStarter(app, new Intent("com.zallarix.pushservice.sdk.action.INVOKE_PUSH_SERVICE")).run();
        assertEquals(new ComponentName("com.other.game", ZallarixPushService.class.getName()),
                shadowOf(app).getNextStartedService().getComponent());
        // The device name is static, so it is set back to null to keep values from this run out of
        // other tests.
        DeviceNameUtil.deviceName = null;
    }
}
