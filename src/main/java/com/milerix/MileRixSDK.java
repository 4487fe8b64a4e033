/*
 * Static entry point for the host app. install stores the configuration, application and optional
 * listener, resets the stored request list once, registers the push receiver and then passes the
 * same configuration to MileRixManager.initApplication. isResume turns true ten seconds after
 * install.
 */
package com.milerix;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.milerix.manager.conf.APLocalConfiguration;
import com.milerix.manager.push.APPushManager;
import com.milerix.manager.push.fcm.APFirebaseMessagingService;
import com.milerix.util.APPrefUtils;

public abstract class MileRixSDK {

    private static APLocalConfiguration mConfiguration;
    private static Application mApplication;
    private static MileRixSDKInterface mListener;
    private static MileRixManager mMileRix;
    private static BroadcastReceiver pushReceiver;
    private static boolean isResume = false;

    // Public method

    public static void install(Application application, APLocalConfiguration configuration) {
        MileRixSDK.install(application, configuration, null);
    }

    public static void install(
            Application application,
            APLocalConfiguration configuration,
            MileRixSDKInterface listener
    ) {
        mMileRix = MileRixManager.getInstance();
        mConfiguration = configuration;
        mApplication = application;
        mListener = listener;
        APPrefUtils.init(mApplication);

        // The flag makes this reset happen only once per app data: the request list is set to an
        // empty JSON array and never reset again.
        if (!APPrefUtils.readBoolean("eraseLastRequestsOnce", false)) {
            APPrefUtils.writeBoolean("eraseLastRequestsOnce", true);
            APPrefUtils.writeString("PREFS_LAST_REQUEST", "[]");
        }
        // Must come after mApplication is assigned, since initReceiver registers through it.
        initReceiver();
        mMileRix.initApplication(application, mConfiguration);

        // new Handler() binds to the calling thread's Looper, so install has to run on a thread
        // that has one, such as the main thread; the delay is 10000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isResume = true;
            }
        }, 10000);

    }

    public static boolean isResume() {
        return isResume;
    }

    public static APLocalConfiguration getConfiguration() {
        return mConfiguration;
    }

    public static Application getmApplication() {
        return mApplication;
    }

    public static MileRixSDKInterface getListener() {
        return mListener;
    }

    public static void initReceiver() {
        pushReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every matching broadcast is handed to APPushManager with its context and intent.
                APPushManager.processPush(context, intent);
            }
        };
        // Only senders holding the app's own signature permission (declared in its manifest) reach it.
        mApplication.registerReceiver(pushReceiver, new IntentFilter(APFirebaseMessagingService.INTENT_FILTER),
                mApplication.getPackageName() + ".permission.PUSH_RECEIVED", null);
    }
}
