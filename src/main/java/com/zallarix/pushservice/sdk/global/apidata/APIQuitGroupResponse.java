/*
 * Result of leaving a group: success flag, error text and group id.
 */
package com.zallarix.pushservice.sdk.global.apidata;

public class APIQuitGroupResponse {
    public boolean success;
    public String error;
    public String id;               // group id
}
