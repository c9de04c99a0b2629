/*
 * Runs as a task that decides whether to start ZallarixPushService in response to an incoming
 * intent. The target package comes from DeviceNameUtil.deviceName, or this app when that is empty.
 * For a real uninstall it passes the removed package on so the service can exclude it. If a direct
 * startService is refused with IllegalStateException, it falls back to a JobScheduler job with id
 * 1000. A later successful start cancels that job again.
 */
package com.zallarix.pushservice.sdk.global;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.global.jobcheduler.JobSchedulerService;
import com.zallarix.pushservice.sdk.log.PushLog;
import com.zallarix.pushservice.sdk.util.DeviceNameUtil;

public class PushServiceStarter implements Runnable {

    private Context context;
    private Intent intent;

    public PushServiceStarter(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    /**
     * Uses the same job id 1000 as scheduleJob, so it removes the pending fallback job. Below
     * Lollipop it does nothing.
     */
    public static void cancelJob(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.cancel(1000);
            } catch (Throwable throwable) {
                PushLog.error("exception in startJob :" + throwable.getMessage());
            }
        }
    }

    /**
     * Queues JobSchedulerService to run 30 seconds from now on any network. A null JobScheduler or
     * any thrown error only leads to a return or a log entry.
     */
    public static void scheduleJob(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PushLog.debug("PushServiceStarter set Job");
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService("jobscheduler");
            if (jobScheduler == null) {
                return;
            }
            try {
                // Cancelling first means a repeat call replaces the pending job instead of adding
                // a second one.
                jobScheduler.cancel(1000);
                //构建JobInfo对象，传递给JobSheduler
                //JobSchedulerService.class 是 自定义的Service，该Service需要继承JobService
                JobInfo.Builder builder = new JobInfo.Builder(1000, new ComponentName(context.getPackageName(),
                        JobSchedulerService.class.getName()));
                // 至少延迟30秒 执行
                builder.setMinimumLatency(30 * 1000);
                // 超过30秒 强制执行
                builder.setOverrideDeadline(30 * 1000);
                // 任务附加要求：在联网的情况下才有效
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

                int result = jobScheduler.schedule(builder.build());

                PushLog.info("schedule result code =" + result);
                // JobScheduler.schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0), so a
                // value of 0 or below means the job was not queued.
                if (result <= 0) {
                    PushLog.error("schedule error！code =" + result);
                }
            } catch (Throwable throwable) {
                PushLog.error("exception in startJob :" + throwable.getMessage());
            }
        }
    }

    @Override
    public void run() {
        String removedPackage = null;
        // An uninstall that is part of an update carries EXTRA_REPLACING=true and is not treated
        // as a removal.
        if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED") &&
                !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            removedPackage = intent.getData().getSchemeSpecificPart();
            PushLog.info("Uninstall detected: " + removedPackage + ", will exclude this package.");
        }

        String packageName = DeviceNameUtil.deviceName;
        if (TextUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }
        PushLog.info("DY_PACKAGE PushServiceStarter start " + packageName);
        Intent intent2 = new Intent();
        intent2.setComponent(new ComponentName(packageName, ZallarixPushService.class.getName()));
        // Lets the explicit intent reach a package that is in the stopped state.
        intent2.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        if (intent.hasExtra("BIND_APPLICATION_PACKAGE_NAME")) {
            intent2.putExtra("BIND_APPLICATION_PACKAGE_NAME", intent.getStringExtra("BIND_APPLICATION_PACKAGE_NAME"));
        }
        if (null != removedPackage) {
            intent2.putExtra("EXCLUDE_PACKAGE_WHEN_SELECTING", removedPackage);
        }
        // MODE_MULTI_PROCESS makes the read pick up a flag that another process may have written.
        SharedPreferences preferences = context.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_MULTI_PROCESS);
        boolean flag = preferences.getBoolean("KEY_EVENT_HANDLER_START_FLAG", false);
        // The service is started when the stored flag is set, or when the incoming intent is an
        // explicit INVOKE_PUSH_SERVICE request. Any other intent only logs a warning.
        if (flag || "com.zallarix.pushservice.sdk.action.INVOKE_PUSH_SERVICE".equals(intent.getAction())) {
            try {
                context.startService(intent2);
                PushLog.info("PushServiceStarter, start, startFlag: " + flag + ", action: "
                        + intent2.getAction() + ", component: " + intent2.getComponent());
                // The service is now running, so any fallback job queued earlier is no longer
                // needed.
                cancelJob(context);

            } catch (IllegalStateException e) {
                // Android refuses startService here when the app may not start a background
                // service. The job lets the system do the start later.
                PushLog.error("IllegalStateException in startService :" + e.getMessage());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    scheduleJob(context);
                } else {
                    PushLog.error("startJob need LOLLIPOP");
                }

            } catch (Throwable throwable) {
                // Other failures are logged and no job is scheduled.
                PushLog.error("exception in startService :" + throwable.getMessage());
            }

        } else {
            PushLog.warn("PushServiceStarter do not need to start.");
        }
    }
}
