/*
 * Serializable push message carrying the target package, style (common or custom), either common
 * content or a raw payload with an iv, group targeting, message type, action code and a timestamp.
 * MessageDeserializer fills these public fields by name. type and action default to 0, which
 * matches none of the declared constants.
 */
package com.zallarix.pushservice.sdk.shared.data;

import java.io.Serializable;

public class PushMessage implements Serializable {

    public static final int PUSH_STYLE_COMMON = 1;
    public static final int PUSH_STYLE_CUSTOM = 2;
    public static final int MESSAGE_TYPE_PUSH = 1;
    public static final int MESSAGE_TYPE_CONTROL = 2;
    public static final int ACTION_CODE_SUBSCRIBE = 1;
    public static final int ACTION_CODE_UNSUBSCRIBE = 2;
    public static final int ACTION_CODE_SYNC = 3;

    public String packageName;
    public int style;
    public CommonContentMessage commonContentMessage;
    public byte[] payload;
    public String iv;

    public boolean isGroup;
    public String targetId;

    public int type = 0;
    public int action = 0;

    public long date;
}
