package com.milerix.manager.text;

import com.milerix.MileRixManager;
import com.milerix.manager.conf.APLocalConfiguration;
import com.milerix.manager.log.APLog;
import com.milerix.util.APPrefUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The app's texts: a key to text table, downloaded from the SDK server for a language (or from a given
 * address), kept in the preferences so the last table is at hand at once on the next start.
 */
public class APTextManager {

    private static final String TAG = "APTEXT MANAGER";
    private static final String PREFS_TEXTS = "PREFS_TEXTS_";
    private static final String TEXTS_ACTION = "/v4/sdk/texts/";

    public interface APTextManagerCallback {
        void downloadFinished();

        void downloadBegin();
    }

    private static volatile Map<String, String> texts = new HashMap<>();

    /**
     * The text of a key in the current table, or null when the table has no such key.
     */
    public static String stringForKey(String key) {
        return texts.get(key);
    }

    /**
     * Loads the table of a language (e.g. "fr"), or of a full address when the argument starts with "http":
     * the stored table at once, then the downloaded one (on a worker thread, which then calls the callback).
     */
    public static void setTextHashMap(final String languageOrUrl, final APTextManagerCallback callback) {
        final String storeKey = PREFS_TEXTS + languageOrUrl;
        String stored = APPrefUtils.readString(storeKey, null);
        if (stored != null) {
            try {
                texts = parse(stored);
            } catch (Exception e) {
                APLog.printError(TAG, e);
            }
        }
        if (callback != null) {
            callback.downloadBegin();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = download(languageOrUrl);
                    Map<String, String> table = parse(json);
                    texts = table;
                    APPrefUtils.writeString(storeKey, json);
                    APLog.printAPLog(TAG, table.size() + " texts loaded for " + languageOrUrl);
                } catch (Exception e) {
                    APLog.printError(TAG, e);
                } finally {
                    if (callback != null) {
                        callback.downloadFinished();
                    }
                }
            }
        }).start();
    }

    private static String download(String languageOrUrl) throws Exception {
        APLocalConfiguration conf = MileRixManager.getInstance().getLocalConfiguration();
        String address;
        if (languageOrUrl.startsWith("http")) {
            address = languageOrUrl;
        } else {
            String host = conf.getSpecificHostForSDKRequests();
            if (host == null || host.isEmpty()) {
                host = "https://sdk-" + conf.getAppName() + ".apnl.ws";
            }
            address = host + TEXTS_ACTION + "?lang=" + URLEncoder.encode(languageOrUrl, "UTF-8");
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        try {
            conn.setRequestProperty("Accept", "application/json");
            if (conf != null) {
                conn.setRequestProperty("X-AP-Key", conf.getAppKey());
                conn.setRequestProperty("X-AP-AppVersion", conf.getAppVersion());
            }
            int status = conn.getResponseCode();
            if (status >= 300) {
                throw new Exception("Texts " + address + " answered " + status);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static Map<String, String> parse(String json) throws Exception {
        JSONObject o = new JSONObject(json);
        Map<String, String> table = new HashMap<>();
        Iterator<String> keys = o.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            table.put(key, o.getString(key));
        }
        return table;
    }
}
