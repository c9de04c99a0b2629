/*
 * Runs as a JobScheduler job whose only work is to hold a binding to the push service in this
 * package. onStartJob builds a ServiceConnection and binds with it, and onStopJob unbinds with
 * that same connection and then clears it. Both run under the instance's monitor because they
 * share the serviceConnection field. Bind and unbind failures are logged, not thrown.
 */
package com.zallarix.pushservice.sdk.global.jobcheduler;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zallarix.pushservice.sdk.global.ZallarixPushService;
import com.zallarix.pushservice.sdk.log.PushLog;

/**
 * Keeps ZallarixPushService running by binding to it while the job runs, and unbinding when the job
 * stops.
 */
public class JobSchedulerService extends JobService {
    /**
     * The live binding, or null when none is held; read and written only inside synchronized
     * (this).
     */
    ServiceConnection serviceConnection  = null;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushLog.debug("JobSchedulerService onStartCommand");
        return START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        PushLog.debug("JobSchedulerService onStartJob");

        synchronized (this) {
            // Both callbacks are empty: the binder is never used, only the binding matters.
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {

                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            };
            Intent i = new Intent();
            ComponentName cn = new ComponentName(getPackageName(), ZallarixPushService.class.getName());
            i.setComponent(cn);
            // Lets the intent reach the target component even while the package is in the stopped
            // state.
            i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

            PushLog.debug("JobSchedulerService bindService");
            try {
                bindService(i, serviceConnection, BIND_AUTO_CREATE);
            }
            catch(Throwable throwable) {
                PushLog.debug("JobSchedulerService bindService error " + throwable.toString());
            }

            // Returning true tells JobScheduler the work is still running, so the binding lasts
            // until onStopJob.
            return true;
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        PushLog.debug("JobSchedulerService onStopJob");

        synchronized (this) {
            // Skips unbinding when no bind was made or the job was already stopped.
            if (null != serviceConnection) {
                PushLog.debug("JobSchedulerService unbindService");
                try {
                    unbindService(serviceConnection);
                }
                catch (Throwable throwable) {
                    PushLog.debug("JobSchedulerService unbindService error " + throwable.toString());
                }
                serviceConnection = null;
            }

            // if return true, we will wait onStartJob again!
            return false;
        }
    }
}
