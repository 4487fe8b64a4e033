/*
 * Keeps the stack trace of an uncaught exception in the SDK preferences and posts it to the SDK
 * server at the next start. start() first sends any stored trace, then installs a handler that
 * records the trace and passes the exception on to the handler that was in place before.
 */
package com.milerix.manager.crash;

import com.milerix.manager.log.APLog;
import com.milerix.manager.ws.APWSManager;
import com.milerix.manager.ws.OnAPWSCallListener;
import com.milerix.manager.ws.wsrequest.APWSRequest;
import com.milerix.manager.ws.wsrequest.APWSStringRequest;
import com.milerix.util.APPrefUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Crash reports: an uncaught exception is kept (its stack trace) and sent to the SDK server at the next start.
 */
public class APCrashReportManager {

    private static final String TAG = "MODULE CRASH REPORT";
    private static final String PREFS_CRASH = "PREFS_CRASH_REPORT";

    public static void start() {
        sendStoredCrash();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // When start() runs again, this check stops a second CrashHandler from wrapping the first
        // one, which would record each crash twice.
        if (!(previous instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(previous));
        }
    }

    private static void sendStoredCrash() {
        String trace = APPrefUtils.readString(PREFS_CRASH, null);
        // No crash was stored by an earlier run, so there is nothing to send.
        if (trace == null) {
            return;
        }
        APWSStringRequest request = new APWSStringRequest(APWSManager.HttpMethod.POST, "/v4/sdk/crash/");
        request.setSdkRequest(true);
        request.addPostParam("trace", trace);
        request.setOnAPWSCallListener(new OnAPWSCallListener<String>() {
            @Override
            public void onResponse(APWSRequest request, String response) {
                // The trace is removed only on a server response. A send that fails leaves it
                // stored, so it is sent again at the next start.
                APPrefUtils.remove(PREFS_CRASH);
                APLog.printAPLog(TAG, "Crash report sent");
            }
        });
        APWSManager.doRequest(request);
    }

    private static class CrashHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        CrashHandler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            StringWriter trace = new StringWriter();
            // Only one trace is kept: a new crash overwrites one not yet sent.
            throwable.printStackTrace(new PrintWriter(trace));
            // Written at once: the process is about to end.
            APPrefUtils.getPreferences().edit().putString(PREFS_CRASH, trace.toString()).commit();
            // The earlier handler may be null when none was set. Otherwise it runs as it would
            // have without this one.
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }
}
