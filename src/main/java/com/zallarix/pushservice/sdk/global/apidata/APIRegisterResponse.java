/*
 * Registration result: the device id and its key, plus each group's id and key.
 */
package com.zallarix.pushservice.sdk.global.apidata;

public class APIRegisterResponse {
    public String deviceId;
    public String encryptionKey;
    public APIGroupInfo groups[];

    public class APIGroupInfo {
        public String id;
        public String encryptionKey;
    }
}
