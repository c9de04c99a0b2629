/*
 * Runs a QA upload as one background task through the shared singleton, and init must be called
 * first so OkHttpUtil has a context. The token from get_token drives every later step. It becomes
 * the packer's zipName, the zip's file name and the token_id field of the captures upload.
 * Failures are logged, not thrown. A missing token ends the task before anything else is sent, but
 * a failed captures upload still lets the form go out.
 */
package upload.uploader;

import android.content.Context;

import app.net.TaskRunner;
import app.sysutil.ApmLog;
import app.sysutil.StorageUtil;
import app.sysutil.ZipUtil;

import com.zallarix.uploaddata.upload.misc.ErrorCallback;
import com.zallarix.uploaddata.upload.misc.OkHttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import upload.packet.FormPacker;

/**
 * Sends a QA recording to the QA host: asks it for an upload token ("get_token"), sends the screen captures zipped
 * under that token ("upload_pic"), then posts the recording's form with the token.
 */
public class QaUploader {

    /**
     * Created eagerly; the constructor is private, so getInstance is the only way to reach it.
     */
    private static final QaUploader instance = new QaUploader();

    private QaUploader() {
    }

    public static QaUploader getInstance() {
        return instance;
    }

    /**
     * Hands OkHttpUtil the application context rather than the one passed in.
     */
    public void init(Context context) {
        OkHttpUtil.init(context.getApplicationContext());
    }

    public void requestTokenAndUpload(final FormPacker packer) {
        // The network calls block, so the whole upload runs on TaskRunner and this method returns
        // at once; the packer is read later on that thread.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                upload(packer);
            }
        });
    }

    private void upload(FormPacker packer) {
        // Paths are appended to this address with no separator, so it must end with '/' for
        // "get_token" to become its own path segment.
        String host = packer.getTargetAddress();
        HashMap<String, String> params = new HashMap<>();
        params.put("id", packer.getId());
        // Stays null if the answer is not JSON; optString gives an empty string when "token" is
        // absent, and both cases stop the upload below.
        String token = null;
        try {
            token = new JSONObject(OkHttpUtil.postForm(host + "get_token", params)).optString("token");
        } catch (JSONException e) {
            ApmLog.error("QA token answer unreadable: " + e.getMessage());
        }
        if (token == null || token.isEmpty()) {
            ApmLog.error("QA upload: the QA host gave no token");
            return;
        }
        // Set before build() further down, so the posted form carries the same token.
        packer.zipName = token;
        File captures = new File(StorageUtil.getStoragePath("apm") + "/QAScreenCapture");
        // list() is null when the folder doesn't exist, so a recording without captures goes
        // straight to the form.
        String[] pictures = captures.list();
        if (pictures != null && pictures.length > 0) {
            try {
                // The zip is placed beside the captures folder, not inside it, so zipping the
                // folder can't include the zip; with token qa1 it is qa1.zip in the apm storage
                // folder.
                File zip = new File(captures.getParent(), token + ".zip");
                ZipUtil.zipFile(captures.getPath(), zip.getPath());
                ArrayList<File> files = new ArrayList<>();
                files.add(zip);
                // params still holds "id", so this request sends both id and token_id.
                params.put("token_id", token);
                OkHttpUtil.uploadLogFiles(host + "upload_pic", params, files, captures.getPath());
            } catch (Exception e) {
                ApmLog.error("QA screen captures not sent: " + e);
            }
        }
        // The form goes to the host plus the packer's own suffix; a refusal is logged through
        // onError, and the returned answer is logged either way.
        String answer = OkHttpUtil.postFormWithCallback(host + packer.getTargetAddressSuffix(), packer.build(),
                new ErrorCallback() {
                    @Override
                    public void onError() {
                        ApmLog.error("QA upload refused");
                    }
                });
        ApmLog.info("QA upload answer: " + answer);
    }
}
