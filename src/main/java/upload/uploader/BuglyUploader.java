package upload.uploader;

import android.content.Context;
import android.text.TextUtils;

import app.filecache.BlockStore;
import app.net.TaskRunner;

import com.zallarix.uploaddata.upload.misc.OkHttpUtil;
import com.zallarix.uploaddata.upload.misc.SdkConfig;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

import upload.packet.JsonPacker;
import upload.packet.QueryPacker;

/**
 * Sends the packers: JSON reports to their host (the APM's, which name none, to the script error host), crash files
 * with their query to the crash host. A JSON report that could not be sent is kept in BlockStore under its id and sent
 * again at the next init.
 */
public class BuglyUploader {

    private static BuglyUploader instance = new BuglyUploader();

    private BuglyUploader() {
    }

    public static BuglyUploader getInstance() {
        return instance;
    }

    public static Context getContext() {
        return SdkConfig.appContext;
    }

    public void init(Context context) {
        // The application context is kept, so no activity is held by the static config.
        SdkConfig.appContext = context.getApplicationContext();
        OkHttpUtil.init(SdkConfig.appContext);
        // Reports left from earlier runs are resent on a worker thread, not on the caller's.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                List<Object> cached = BlockStore.getInstance().readAllLogs();
                if (cached == null) {
                    return;
                }
                for (Object packer : cached) {
                    // Only JSON reports are resent; other stored objects are skipped.
                    if (packer instanceof JsonPacker) {
                        send((JsonPacker) packer);
                    }
                }
                // Trimming comes after the resend, so the reports just sent are not trimmed away
                // before they go.
                BlockStore.getInstance().trimCacheFiles();
            }
        });
    }

    public void uploadPacker(final JsonPacker packer) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                send(packer);
            }
        });
    }

    private void send(JsonPacker packer) {
        JSONObject content = packer.getContent();
        if (content == null) {
            return;
        }
        String address = packer.getTargetAddress();
        // The APM's reports name no host: they go where the script errors go, the same JSON collector.
        String url = (TextUtils.isEmpty(address) ? UploadConfig.errorHost : address) + packer.getTargetAddressSuffix();
        // Success deletes the stored copy. Failure saves the report under the same id, so one
        // report has at most one stored entry.
        if (OkHttpUtil.postJson(url, content.toString())) {
            BlockStore.getInstance().deleteFile(packer.getId());
        } else {
            BlockStore.getInstance().saveObject(packer.getId(), packer);
        }
    }

    /**
     * OkHttpUtil deletes the file once the server took it, and sets UploadConfig.isUploadFailed when it didn't.
     */
    public void uploadFile(QueryPacker packer) {
        // The "?" is added here, since build returns the query without it.
        OkHttpUtil.uploadLogFile(packer.getTargetAddress() + "?" + packer.build(), null, new File(packer.filePath));
    }
}
