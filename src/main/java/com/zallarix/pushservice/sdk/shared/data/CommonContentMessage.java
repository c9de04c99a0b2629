/*
 * MessagePack-annotated content of a common push message: notification title and text, a link, an
 * intent with extras, and a silent flag defaulting to false.
 */
package com.zallarix.pushservice.sdk.shared.data;

import java.io.Serializable;

import org.msgpack.annotation.Message;

@Message
public class CommonContentMessage implements Serializable {

    public String url;
    public boolean silent = false;
    public String notificationTitle;
    public String notificationText;
    public String intent;
    public String intentExtras;
}
