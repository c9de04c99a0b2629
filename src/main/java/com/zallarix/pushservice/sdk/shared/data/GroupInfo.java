/*
 * Describes a group by id, status and encryption key, and converts maps of groups to and from JSON
 * with Gson. parse and serialize are the JSON pair, and Gson fills the public fields directly, so
 * field names are the JSON keys. The string constructor reads the colon form that toString writes,
 * but keeps only the first two parts.
 */
package com.zallarix.pushservice.sdk.shared.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class GroupInfo {

    public static final int STATUS_TO_REMOVE = 0;
    public static final int STATUS_TO_JOIN = 1;
    public static final int STATUS_TO_QUIT = 2;
    public static final int STATUS_JOINED = 4;
    public static final int STATUS_QUITTED = 5;

    public String id;
    public int status;
    public String encryptionKey;

    /**
     * "g1:4" gives id g1 and status 4 (STATUS_JOINED), leaving encryptionKey null. Text with no
     * colon throws ArrayIndexOutOfBoundsException, and a non-numeric status throws
     * NumberFormatException.
     */
    public GroupInfo(String groupDataStr) {
        String[] parts = groupDataStr.split(":");
        id = parts[0];
        status = Integer.parseInt(parts[1]);
    }

    public static HashMap<String, GroupInfo> parse(String groupsJson) {
        HashMap<String, GroupInfo> groups = new HashMap<String, GroupInfo>();
        // Null or blank input yields a fresh empty map rather than null.
        if (groupsJson == null || groupsJson.trim().length() == 0) {
            return groups;

        } else {
            Gson gson = new Gson();
            return gson.fromJson(groupsJson, new TypeToken<HashMap<String, GroupInfo>>() {
            }.getType());
        }
    }

    public static String serialize(Map<String, GroupInfo> groupMap) {
        Gson gson = new Gson();
        return gson.toJson(groupMap);
    }

    @Override
    public String toString() {
        // A null key prints as "null", e.g. "g1:4:null".
        return id + ":" + status + ":" + encryptionKey;
    }

    public GroupInfo(String id, int status, String encryptionKey) {
        this.id = id;
        this.status = status;
        this.encryptionKey = encryptionKey;
    }
}
