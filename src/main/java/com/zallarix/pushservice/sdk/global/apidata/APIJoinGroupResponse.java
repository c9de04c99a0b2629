package com.zallarix.pushservice.sdk.global.apidata;

/**
 * Response body of a join-group call; id and encryptionKey describe the group joined.
 */
public class APIJoinGroupResponse {
    public boolean success;
    public String error;
    public String id;               // group id
    public String encryptionKey;    // group's encryption key
}
