package com.milerix;

import android.app.Activity;
import android.content.Context;

import com.milerix.manager.conf.APLocalConfiguration;
import com.milerix.manager.conf.bean.APOnlineConfiguration;

/**
 * Base of the SDK's module managers: the application, the current activity and both
 * configurations, as MileRixManager holds them.
 */
public class MileRixModuleManagerBase {

    /**
     * The application, or null while the SDK is not initialised.
     */
    public static Context getContext() {
        MileRixManager manager = MileRixManager.getInstance();
        return manager.isInitialized() ? manager.getApplication() : null;
    }

    /**
     * The activity started last and not yet stopped, or null.
     */
    public static Activity getActivity() {
        return MileRixManager.getInstance().getCurrentActivity();
    }

    public static APLocalConfiguration getLocalConfiguration() {
        return MileRixManager.getInstance().getLocalConfiguration();
    }

    public static APOnlineConfiguration getOnlineConfiguration() {
        return MileRixManager.getInstance().getOnlineConfiguration();
    }

    /**
     * Drops what the module keeps; nothing here.
     */
    public void clearCache() {
    }

    /**
     * Stops the module; nothing here.
     */
    public void stop() {
    }
}
