package com.milerix.manager.stats;

import com.milerix.manager.log.APLog;
import com.milerix.manager.ws.APWSManager;
import com.milerix.manager.ws.OnAPWSCallListener;
import com.milerix.manager.ws.wsrequest.APWSRequest;
import com.milerix.manager.ws.wsrequest.APWSStringRequest;
import com.milerix.util.APPrefUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Usage statistics: events and the start and end of each use, kept in the preferences until the SDK
 * server has them.
 */
public class APStatsManager {

    private static final String TAG = "MODULE STATS";
    private static final String PREFS_STATS = "PREFS_STATS";
    private static final String PREFS_STATS_START = "PREFS_STATS_START";
    public static final String STATS_ACTION = "/v4/sdk/stat/";

    /** Records an event of the app, e.g. "view_launch". */
    public static void registerEventInMileRix(String event) {
        JSONObject o = entry("event");
        put(o, "name", event);
        add(o);
    }

    /** Records the start of a use. */
    public static void processStartStats() {
        long now = System.currentTimeMillis();
        APPrefUtils.writeLong(PREFS_STATS_START, now);
        add(entry("start"));
    }

    /** Records the end of a use, with its length in milliseconds. */
    public static void processEndStats() {
        JSONObject o = entry("end");
        long start = APPrefUtils.readLong(PREFS_STATS_START, -1);
        if (start > 0) {
            put(o, "duration", System.currentTimeMillis() - start);
        }
        add(o);
    }

    /** Sends the recorded statistics; those the server took are dropped from the record. */
    public static void sendStats() {
        final JSONArray stats = read();
        if (stats.length() == 0) {
            return;
        }
        APWSStringRequest request = new APWSStringRequest(APWSManager.HttpMethod.POST, STATS_ACTION);
        request.setSdkRequest(true);
        request.addPostParam("stats", stats.toString());
        request.setOnAPWSCallListener(new OnAPWSCallListener<String>() {
            @Override
            public void onResponse(APWSRequest request, String response) {
                drop(stats.length());
                APLog.printAPLog(TAG, stats.length() + " statistics sent");
            }
        });
        APWSManager.doRequest(request);
    }

    private static JSONObject entry(String type) {
        JSONObject o = new JSONObject();
        put(o, "type", type);
        put(o, "date", System.currentTimeMillis());
        return o;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            APLog.printError(TAG, e);
        }
    }

    private static synchronized JSONArray read() {
        try {
            return new JSONArray(APPrefUtils.readString(PREFS_STATS, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static synchronized void add(JSONObject o) {
        JSONArray stats = read();
        stats.put(o);
        APPrefUtils.writeString(PREFS_STATS, stats.toString());
    }

    /** Drops the first count entries (those sent; later ones stay). */
    private static synchronized void drop(int count) {
        JSONArray stats = read();
        JSONArray rest = new JSONArray();
        for (int i = count; i < stats.length(); i++) {
            rest.put(stats.opt(i));
        }
        APPrefUtils.writeString(PREFS_STATS, rest.toString());
    }
}
