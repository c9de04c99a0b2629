/*
 * Hands the config to one handler at a time; an unsupported handler calls proceed, so the first
 * supported handler takes the push.
 */
package com.zallarix.pushservice.sdk.handler;

import com.zallarix.pushservice.sdk.log.PushLog;

import java.util.ArrayList;
import java.util.List;

public class PushChain {
    private List<PushHandler> handlers = null;
    private int index = 0;

    PushChain(List<PushHandler> handlers) {
        // Copied, so later changes to the caller's list do not affect the chain.
        this.handlers = new ArrayList<>();
        if (handlers != null) {
            this.handlers.addAll(handlers);
        }
        StringBuilder log = new StringBuilder();
        for (PushHandler handler: this.handlers) {
            log.append(", ");
            log.append(handler.getName());
        }
        PushLog.infoTagged("PushChain", "create handler chain, [" + log.toString() + "]");
    }

    void proceed(PushConfig config) {
        if (index >= handlers.size()) {
            PushLog.warnTagged("PushChain", "no handler to handle push.");
            return;
        }
        // The post-increment moves index past this handler before it runs, so its proceed call
        // reaches the next handler.
        PushHandler handler = handlers.get(index++);
        handler.handle(this, config);
    }

    void restart(PushConfig config) {
        index = 0;
        proceed(config);
    }
}
