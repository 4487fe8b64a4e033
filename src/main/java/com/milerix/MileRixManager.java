/*
 * Singleton that tracks the host app's visible activities through lifecycle callbacks and starts
 * or stops the SDK modules around them. initApplication stores the Application and settles the
 * local configuration, with the one held by MileRixSDK winning over the argument. It then saves
 * that configuration as JSON in preferences, loads or creates the online configuration and
 * registers the callbacks once. The first onActivityStarted while stopped asks for permissions,
 * and startMileRixManager runs either then or on a later resume after the prompt. When the
 * activity list empties on a stop, stopMileRixManager sends stats on a background thread.
 */
package com.milerix;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.milerix.manager.ad.APAdManager;
import com.milerix.manager.conf.APConfManager;
import com.milerix.manager.conf.APLocalConfiguration;
import com.milerix.manager.conf.bean.APOnlineConfiguration;
import com.milerix.manager.crash.APCrashReportManager;
import com.milerix.manager.device.APDeviceManager;
import com.milerix.manager.dialog.APDialogManager;
import com.milerix.manager.location.APLocationManager;
import com.milerix.manager.log.APLog;
import com.milerix.manager.log.APLogManager;
import com.milerix.manager.note.APNoteManager;
import com.milerix.manager.push.APPushManager;
import com.milerix.manager.sondage.APPollManager;
import com.milerix.manager.stats.APStatsManager;
import com.milerix.manager.version.APVersionManager;
import com.milerix.util.APNetworkUtils;
import com.milerix.util.APPermissionUtils;
import com.milerix.util.APPrefUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import fr.caldano.wsmanager.APBaseUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MileRixManager {
    private static final String TAG = "APPS PANEL MANAGER";
    /**
     * Only two states exist, STATE_STOP as 0 and STATE_STARTED as 1; mState is static, so every
     * caller of the singleton shares it.
     */
    private static final int STATE_STOP = 0;
    private static final int STATE_STARTED = STATE_STOP + 1;
    /**
     * Boxed Integer used both as the state value and as the synchronized monitor in
     * stopMileRixManager and onActivityStarted.
     */
    private static Integer mState = STATE_STOP;

    private static MileRixManager instance = null;

    /**
     * Activities started and not yet stopped, in start order; the last entry is what
     * getCurrentActivity returns. It is replaced by a fresh list whenever an activity starts while
     * the state is stopped.
     */
    protected List<Activity> mActivities = new ArrayList<>();
    private Application application;
    private APOnlineConfiguration mConfiguration;
    private APLocalConfiguration mLocalConfiguration;
    /**
     * True once requestSdkPermissions reports a prompt was needed; while true, a stopped-state
     * activity start does not ask again, and onActivityResumed later clears it and starts the SDK.
     */
    private boolean mNeedToAskPermissions;
    /**
     * Set when the prompt is requested so the first resume that follows only clears it; the resume
     * after that performs the deferred start.
     */
    private boolean mIsAskingPermissions;
    /**
     * Cached result of isDebuggable; null until first computed.
     */
    private Boolean isDebugBuild;
    /**
     * Keeps the lifecycle callbacks from being registered a second time when initApplication runs
     * again, for example from reinitIfNeeded.
     */
    private boolean isLifeCycleInitialized = false;

    protected MileRixManager() {
        // Exists only to defeat instantiation.
    }

    /**
     * Double-checked lazy creation under the class lock; every caller gets the same instance.
     */
    public static MileRixManager getInstance() {
        if (instance == null) {
            synchronized (MileRixManager.class) {
                if (instance == null) {
                    instance = new MileRixManager();
                }
            }
        }
        return instance;
    }

    /**
     * True once initApplication has stored an Application; nothing in this class clears it.
     */
    public boolean isInitialized() {
        return application != null;
    }

    /*************************************************************/
    /*                       Public Methods                      */
    /*************************************************************/
    public void startMileRixManager() {
        // Marks started before any asynchronous work, so an activity that starts meanwhile is only
        // appended instead of triggering a second start.
        mState = STATE_STARTED;
        APLog.printAPLog(TAG, "LAUNCHING SDK APPS PANEL");
        APLog.printAPLog(TAG, "SDK VERSION : 4.5.3");
        // Start stats are processed on the calling thread, before the worker thread below runs.
        APStatsManager.processStartStats();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives this worker thread a Looper before the launch counter, push dialog and
                // configuration loading run on it.
                Looper.prepare();
                // Launch counter kept in preferences: read with default 0, then written back
                // incremented, so the first launch logs 1.
                int cptLancement = APPrefUtils.readInteger("cpt_lancement", 0);
                APPrefUtils.writeInteger("cpt_lancement", ++cptLancement);
                APLog.printAPLog(TAG, "Count of launches :" + cptLancement);

                //Push Show dial admin
                APPushManager.showDialogOnStart();

                // Module startup waits for this callback; on failure only an error is logged and
                // no module starts.
                APConfManager.start(new APConfManager.OnConfigurationLoaded() {
                    @Override
                    public void onConfigurationLoaded() {
                        // Re-reads the online configuration after loading completes, replacing the
                        // instance set by initApplication, so the checks below see the loaded
                        // values.
                        mConfiguration = APOnlineConfiguration.load();
                        APLog.printAPLog(TAG, "Configuration load");
                        // Without a network connection none of the modules below start for this
                        // launch.
                        if (APNetworkUtils.isConnected(application)) {
                            APLog.printAPLog(TAG, "Network ok. Init modules");
                            //CRASH
                            if (mConfiguration.getComponents().getCrash().getActive()) {
                                APCrashReportManager.start();
                            }

                            //DEVICE
                            if (mConfiguration.getComponents().getDevice().getActive()) {
                                APDeviceManager.sendDeviceInformations(application);
                            }

                            //VERSION
                            if (mConfiguration.getComponents().getVersion().getActive()) {
                                // Each delayed module receives its delay from the same
                                // configuration component whose active flag enables it.
                                APVersionManager.start(mConfiguration.getComponents().getVersion().getDelay());
                            }

                            //LOCALISATION
                            if (mConfiguration.getComponents().getLocation().getActive()) {
                                APLog.printAPLog(APLocationManager.class, "Lauching localization module");
                                APLocationManager.start(mConfiguration.getComponents().getLocation().getDelay());
                            }

                            //DIALOG
                            if (mConfiguration.getComponents().getDialog().getActive()) {
                                APLog.printAPLog(APDialogManager.class, "Launching dialog module");
                                APDialogManager.start(mConfiguration.getComponents().getDialog().getDelay());
                            }

                            //AD
                            if (mConfiguration.getComponents().getAd().getActive()) {
                                APLog.printAPLog(APAdManager.class, "Launching ad module");
                                APAdManager.start(mConfiguration.getComponents().getAd().getDelay());
                            }

                            //SONDAGE
                            if (mConfiguration.getComponents().getPoll().getActive()) {
                                APLog.printAPLog(APPollManager.class, "Lauching poll module");
                                APPollManager.start(mConfiguration.getComponents().getPoll().getDelay());
                            }

                            //LOG
                            if (mConfiguration.getComponents().getLog().isActive()) {
                                // The log module always starts at VERBOSE level, not at a level
                                // taken from the configuration.
                                APLogManager.start(Log.VERBOSE);
                            }

                            //NOTE
                            if (!APPrefUtils.readBoolean("aVoter", false)
                                    && mConfiguration.getComponents().getNote().getActive()) {
                                // The rating module starts only while the "aVoter" preference is
                                // still false and the note component is active.
                                APNoteManager.start(mConfiguration.getComponents().getNote().getDelay());
                            }

                            // getGaid returns a Boolean that may be null; checking null first
                            // keeps the unboxing in the second test from throwing.
                            if(mConfiguration.getComponents().getDevice().getGaid() != null
                                    && mConfiguration.getComponents().getDevice().getGaid()) {
                                APDeviceManager.sendGaidInformations(application);
                            }
                        }
                    }

                    @Override
                    public void onConfigurationFailed() {
                        APLog.printAPLog(APLog.Level.ERROR, TAG, "MileRixConfiguration init failed");
                    }
                });
            }
        }).start();
    }

    public void stopMileRixManager() {
        // The state switches to stopped at once, while end-of-session stats are processed and sent
        // on a new thread so the caller does not wait for sending.
        synchronized (mState) {
            mState = STATE_STOP;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    APLog.printAPLog(TAG, "Ending MileRixManager");
                    APStatsManager.processEndStats();
                    APStatsManager.sendStats();
                }
            }).start();
        }
    }

    /**
     * While stopped, this starts a fresh activity list and, unless a permission prompt is already
     * pending, asks for SDK permissions. If no prompt is needed the SDK starts now; otherwise the
     * start is deferred to onActivityResumed. While started, the activity is only appended.
     */
    public void onActivityStarted(Activity activity) {
        synchronized (mState) {
            APLog.printAPLog(TAG, "onActivityStarted");
            if (mState == STATE_STOP) {
                mActivities = new ArrayList<>();
                mActivities.add(activity);
                // Request permissions at first launch
                if (!mNeedToAskPermissions) {
                    mNeedToAskPermissions = APPermissionUtils.requestSdkPermissions(activity);
                    if (!mNeedToAskPermissions) {
                        MileRixManager.getInstance().startMileRixManager();
                    } else {
                        mIsAskingPermissions = true;
                    }
                }
            } else {
                mActivities.add(activity);
            }
        }
    }

    /**
     * Drives the deferred start: the first resume after a prompt only clears mIsAskingPermissions.
     * The next resume, with mNeedToAskPermissions still true, clears it and starts the SDK. With
     * no prompt pending, a resume does nothing.
     */
    public void onActivityResumed(Activity activity) {
        APLog.printAPLog(TAG, "onActivityResumed");
        if (mIsAskingPermissions) { // Popup still opened
            mIsAskingPermissions = false;
        } else {
            if (mNeedToAskPermissions) { // Init
                mNeedToAskPermissions = false;
                MileRixManager.getInstance().startMileRixManager();
            }
        }
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityPaused(Activity activity) {
    }

    /**
     * Removes the stopped activity; once no tracked activity remains, the SDK stops. Stopping an
     * activity that was never added leaves the list as it was.
     */
    public void onActivityStopped(Activity activity) {
        APLog.printAPLog(TAG, "onActivityStoped");
        mActivities.remove(activity);
        if (mActivities.size() == 0) {
            if (mActivities == null || mActivities.size() == 0) {
                MileRixManager.getInstance().stopMileRixManager();
            }
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Rebuilds state from preferences only while the local configuration is missing, passing the
     * saved JSON copy to initApplication; once a local configuration is set this does nothing.
     */
    public void reinitIfNeeded(Application application) {
        if (mLocalConfiguration == null) {
            APLog.printAPLog(APLog.Level.INFO, TAG, "Reinit");
            APPrefUtils.init(application);
            initApplication(application, getSavedLocalConfiguration());
        }
    }

    /**
     * Can run more than once; only the lifecycle registration is guarded, and the other steps
     * repeat on each call.
     */
    public void initApplication(Application application, APLocalConfiguration localConfiguration) {
        this.application = application;
        APPrefUtils.init(application);

        //LOCAL CONF
        if (MileRixSDK.getConfiguration() != null) {
            mLocalConfiguration = MileRixSDK.getConfiguration();
        } else if (localConfiguration != null) {
            mLocalConfiguration = localConfiguration;
        }

        //SAVE LOCAL CONF
        try {
            // Saves the chosen local configuration as JSON for getSavedLocalConfiguration; any
            // exception is ignored, so a failed write leaves the earlier saved string in place.
            APPrefUtils.writeString("PREFS_LOCAL_CONF", new ObjectMapper().writeValueAsString(mLocalConfiguration));
        } catch (Exception e) {
        }

        //REMOTE CONF
        mConfiguration = APOnlineConfiguration.load();
        // With no stored online configuration a default one is created and saved, so
        // getOnlineConfiguration does not throw after init.
        if (mConfiguration == null) {
            mConfiguration = new APOnlineConfiguration();
            mConfiguration.save();
        }

        // Lifecycle callbacks need API 14; on older versions nothing is registered and the on*
        // methods below are reached only if called directly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH && !isLifeCycleInitialized) {
            // Each callback forwards to the matching public method of this manager, the start and
            // resume ones after logging.
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    MileRixManager.this.onActivityCreated(activity, savedInstanceState);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    APLog.printAPLog(TAG, "start");
                    MileRixManager.this.onActivityStarted(activity);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    APLog.printAPLog(TAG, "resume");
                    MileRixManager.this.onActivityResumed(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    MileRixManager.this.onActivityPaused(activity);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    MileRixManager.this.onActivityStopped(activity);
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    MileRixManager.this.onActivitySaveInstanceState(activity, outState);
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    MileRixManager.this.onActivityDestroyed(activity);
                }
            });
            isLifeCycleInitialized = true;
        }

    }

    /**
     * Most recently started activity still tracked, or null when none is.
     */
    public Activity getCurrentActivity() {
        if (mActivities == null || mActivities.size() == 0) return null;
        return mActivities.get(mActivities.size() - 1);
    }

    /**
     * Throws instead of returning null until initApplication has stored an Application.
     */
    public Application getApplication() {
        if (application == null) {
            throw new RuntimeException("MileRix SDK must be initialized.");
        }
        return application;
    }

    public APOnlineConfiguration getOnlineConfiguration() {
        if (mConfiguration == null) {
            throw new RuntimeException("MileRix SDK must be initialized.");
        }
        return mConfiguration;
    }

    /**
     * Lazily falls back to the JSON copy saved in preferences; still returns null if none was
     * saved or it cannot be parsed.
     */
    public APLocalConfiguration getLocalConfiguration() {
        if (mLocalConfiguration == null) {
            mLocalConfiguration = getSavedLocalConfiguration();
        }
        return mLocalConfiguration;
    }

    /**
     * A missing entry is turned into an exception so it joins the parse-failure path; both cases
     * return null.
     */
    private APLocalConfiguration getSavedLocalConfiguration() {
        APLog.printAPLog(TAG, "Get saved local configuration");
        APLocalConfiguration configuration = null;
        try {
            String localConfigurationStorage = APPrefUtils.readString("PREFS_LOCAL_CONF", null);
            if (localConfigurationStorage == null) {
                throw new Exception();
            }
            configuration = new ObjectMapper().readValue(localConfigurationStorage, APLocalConfiguration.class);
        } catch (Exception e) {
        }
        return configuration;
    }

    /**
     * Starts the ad module with zero delay, whatever the ad component's active flag says.
     */
    public void showAd() {
        APAdManager.start(0);
    }

    public static String getBaseUrl(String url, Map<String, String> params, String format) {
        return APBaseUrl.getBaseUrl(url, params, format);
    }

    /**
     * Posts to the current activity's UI thread; with no tracked activity the runnable is dropped,
     * and an exception from posting is only logged.
     */
    public void runOnUiThread(Runnable runnable) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            try {
                activity.runOnUiThread(runnable);
            } catch (Exception e) {
                APLog.printError("RUN ON UI THREAD", e);
            }
        }
    }

    /**
     * Computed once and cached. A stored PREF_DEBUGGABLE preference overrides the manifest flag;
     * otherwise FLAG_DEBUGGABLE in the app's ApplicationInfo decides. Any exception, such as
     * application still being null, caches false.
     */
    public boolean isDebuggable() {
        if (isDebugBuild == null) {
            try {
                if (APPrefUtils.getPreferences().contains("PREF_DEBUGGABLE")) {
                    isDebugBuild = APPrefUtils.readBoolean("PREF_DEBUGGABLE", true);
                } else {
                    isDebugBuild =
                            (application.getPackageManager().getPackageInfo(application.getPackageName(), 0).applicationInfo.flags
                                    & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                }
            } catch (Exception e) {
                isDebugBuild = false;
            }
        }
        return isDebugBuild;
    }
}
