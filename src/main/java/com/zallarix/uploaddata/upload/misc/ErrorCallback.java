/*
 * Signals a failed request from OkHttpUtil.postFormWithCallback, with no details.
 */
package com.zallarix.uploaddata.upload.misc;

public interface ErrorCallback {
    void onError();
}
