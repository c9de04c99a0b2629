/*
 * Supplies the upload permission config at most once a day for each user key. fetchConfig either
 * posts a ConfigTask to the monitor handler or replays the stored answer. The task asks
 * ConfigHttpClient and stores the answer and the check time in SpHelper. Failed fetches are
 * retried every five minutes while the retry count allows.
 */
package app.permission;

import android.text.TextUtils;

import com.zallarix.monitor.core.collector.MonitorController;
import app.sysutil.ApmLog;
import app.monitor.util.MonitorHandler;
import app.monitor.util.SpHelper;
import app.monitor.worker.BlockMonitor;

import com.zallarix.uploaddata.upload.misc.NetworkTypeHelper;


import upload.uploader.UploadConfig;

/**
 * 检测上传权限.
 */
public class PermissionCheck {
    /**
     * Read once at class load. ConfigTask passes it to init as the test-server flag.
     */
    public static boolean enabled = NetworkTypeHelper.isEthernet();

    public static String getHistoryConfig(String cacheKey) {
        // Keys are the prefix plus the cache key, so user id 42 reads "has_permission42".
        String content = SpHelper.get(MonitorController.getContext()).getString("has_permission" + cacheKey);
        ApmLog.info("getCheckResult history config =" +
                content);
        return content;
    }


    /**
     * Runs the network check at most once per calendar day per cache key; otherwise replays the
     * stored result. The key is the current UploadConfig.userId, so a change to that value
     * starts a fresh daily check under a new key.
     */
    public static void fetchConfig(final String json, final ConfigHttpClient.ConfigListener listener, int retryCount) {
        ApmLog.info("getConfigJson use "+json);
        String cacheKey = String.valueOf(UploadConfig.userId);
        if (canCheck(cacheKey)) {
            ApmLog.debug("check permission");
            Runnable runnable = new ConfigTask(json, cacheKey, listener, retryCount);
            // The network request runs on the monitor handler, so the listener is called later
            // from there. The cached path below calls it synchronously.
            MonitorHandler.getInstance().post(runnable);
        } else {
            String config = getHistoryConfig(cacheKey);
            // An empty stored config calls neither onSuccess nor onFail.
            if (TextUtils.isEmpty(config)) {
                ApmLog.warn("get empty config?!");
            } else {
                listener.onSuccess(config);
            }

        }
    }

    private static boolean canCheck(String cacheKey) {
        long lastTime = SpHelper.get(MonitorController.getContext()).getLong("last_check_upload_time" + cacheKey);
        ApmLog.debugIfEnabled("canCheck lastTime " + lastTime);
        // A failed fetch never stores a time, so checks stay allowed on the next call after a
        // failure.
        if (BlockMonitor.isBeforeToday(lastTime)) {
            return true;
        }
        return false;
    }

    static final class ConfigTask implements Runnable {
        final String key;
        final String cacheKey;
        final ConfigHttpClient.ConfigListener listener;
        final int retries;

        ConfigTask(String key, String cacheKey, ConfigHttpClient.ConfigListener listener, int retries) {
            this.key = key;
            this.cacheKey = cacheKey;
            this.listener = listener;
            this.retries = retries;
        }

        @Override
        public void run() {
            // A new client is made per run, so urlBuilder starts empty before init.
            ConfigHttpClient httpClient = new ConfigHttpClient();
            httpClient.init(PermissionCheck.enabled);
            httpClient.requestConfig(key, new ConfigCallback(this));
        }

        class ConfigCallback implements ConfigHttpClient.ConfigListener {

            final ConfigTask task;

            ConfigCallback(ConfigTask task) {
                this.task = task;
            }

            @Override
            public void onFail() {
                ApmLog.warn("getConfigJson fail!");
                task.listener.onFail();
                // The listener hears every failure. retries counts the attempts left, so 3 gives
                // at most three requests five minutes apart: 3, then 2, then 1 stops.
                if (task.retries > 1) {
                    MonitorHandler.getInstance().postDelayed(new RetryRunnable(this), 5 * 60 * 1000);
                }
            }

            @Override
            public void onSuccess(String result) {
                ApmLog.info("getConfigJson success result =" + result);
                // Config and time are stored before the listener is told, so a fetchConfig called
                // from inside onSuccess already replays the cache.
                saveHistoryConfig(result, task.cacheKey);
                saveCheckTime(System.currentTimeMillis(), task.cacheKey);
                task.listener.onSuccess(result);
            }


            class RetryRunnable implements Runnable {

                final ConfigCallback callback;

                RetryRunnable(ConfigCallback configCallback) {
                    callback = configCallback;
                }

                @Override
                public void run() {
                    ConfigTask task = callback.task;
                    // Goes back through fetchConfig, which rereads the user id and the daily
                    // check. A success stored in the meantime is replayed instead of fetched
                    // again.
                    fetchConfig(task.key, task.listener, task.retries - 1);
                }
            }
        }
    }

    static void saveCheckTime(long lastCheckUploadTime, String cacheKey) {
        SpHelper.get(MonitorController.getContext()).putLong("last_check_upload_time" + cacheKey, lastCheckUploadTime);
    }

    public static void saveHistoryConfig(String result, String cacheKey) {
        SpHelper.get(MonitorController.getContext()).putString("has_permission" + cacheKey, result);
    }
}
