/*
 * Holds a host's IP list and its absolute expiry in epoch seconds, and converts to and from JSON
 * under the keys "ttl" and "ips", in the list's order.
 */
package com.zallarix.androiddns;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DNS的记录
 */
public class ZallarixDNSRecord implements Serializable{
    /**
     * DNS记录的过期时间(Unix时间戳)，单位秒
     */
    public long ttl;
    /**
     * 该域名的IP地址列表
     */
    public List<String> ips;

    public ZallarixDNSRecord(){
        this.ips = new ArrayList<>();
    }

    /**
     * 将该对象转换成JsonObject对象
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ttl",this.ttl);
        JSONArray ips = new JSONArray();
        for(String ip : this.ips){
            ips.put(ip);
        }
        jsonObject.put("ips",ips);
        return jsonObject;
    }

    /**
     * Rebuilds a record from JSON written by toJsonObject(). If either key is missing or has the
     * wrong type, it throws a JSONException.
     */
    public ZallarixDNSRecord(JSONObject jsonObject) throws JSONException{
        this.ttl = jsonObject.getLong("ttl");
        this.ips = new ArrayList<>();
        JSONArray jsonArray = jsonObject.getJSONArray("ips");
        for(int i=0;i<jsonArray.length();i++){
            this.ips.add(jsonArray.getString(i));
        }
    }
}
