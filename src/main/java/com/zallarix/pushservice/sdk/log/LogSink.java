/*
 * Pluggable PushLog destination: init takes a Context, then four level methods take a tag and
 * text.
 */
package com.zallarix.pushservice.sdk.log;

import android.content.Context;

public interface LogSink {
    void init(Context context);
    void debug(String tag, String log);
    void info(String tag, String log);
    void warn(String tag, String log);
    void error(String tag, String log);
}
