package com.milerix.manager.log;

import android.util.Log;

import com.milerix.util.APPrefUtils;

/**
 * The SDK's log level, set by the online configuration: from DEBUG down the SDK counts as debuggable
 * (MileRixManager.isDebuggable(), from the next start on when already read).
 */
public class APLogManager {

    public static void start(int level) {
        APPrefUtils.writeBoolean("PREF_DEBUGGABLE", level <= Log.DEBUG);
        APLog.printAPLog(APLogManager.class, "Log level " + level);
    }
}
