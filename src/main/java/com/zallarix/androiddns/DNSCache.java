package com.zallarix.androiddns;

import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * DNS记录的缓存: an LRU map from host to record holding at most maxEntries. When given
 * SharedPreferences it keeps each record there as ZallarixDNSRecord's JSON under its host, and
 * starts from what they hold. Expired records are kept; the client decides what to do with them.
 */
class DNSCache {
    private final SharedPreferences mSharedPreferences;

    private final LinkedHashMap<String, ZallarixDNSRecord> mRecords;

    DNSCache(final int maxEntries, SharedPreferences sharedPreferences) {
        mSharedPreferences = sharedPreferences;
        // Access order: get and put make a host the most recent; the least recent one goes first.
        mRecords = new LinkedHashMap<String, ZallarixDNSRecord>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, ZallarixDNSRecord> eldest) {
                if (size() <= maxEntries) {
                    return false;
                }
                if (mSharedPreferences != null) {
                    mSharedPreferences.edit().remove(eldest.getKey()).apply();
                }
                return true;
            }
        };
        if (sharedPreferences == null) {
            return;
        }
        for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
            try {
                mRecords.put(entry.getKey(), new ZallarixDNSRecord(new JSONObject(String.valueOf(entry.getValue()))));
            } catch (JSONException e) {
                Log.e("ZallarixDNSClient", "Unreadable cached record for " + entry.getKey(), e);
            }
        }
    }

    synchronized ZallarixDNSRecord get(String host) {
        return mRecords.get(host);
    }

    /**
     * Runs on the caller's thread or, for a background refresh, on the QueryThread.
     */
    synchronized void put(String host, ZallarixDNSRecord zallarixDNSRecord) {
        mRecords.put(host, zallarixDNSRecord);
        if (mSharedPreferences == null) {
            return;
        }
        try {
            mSharedPreferences.edit().putString(host, zallarixDNSRecord.toJsonObject().toString()).apply();
        } catch (JSONException e) {
            Log.e("ZallarixDNSClient", "Cannot store the record for " + host, e);
        }
    }

    synchronized boolean containsKey(String host) {
        return mRecords.containsKey(host);
    }
}
