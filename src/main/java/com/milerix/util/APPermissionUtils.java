package com.milerix.util;

import android.app.Activity;

/**
 * The permissions the SDK must ask for at run time: none. It needs network access only (INTERNET,
 * ACCESS_NETWORK_STATE, granted at install); the location module asks for nothing and only uses a location
 * permission the app holds.
 */
public class APPermissionUtils {

    /**
     * Asks for the SDK's run-time permissions not granted yet.
     *
     * @return true when the user is being asked (the SDK then starts on the next resume): never, as it has none
     */
    public static boolean requestSdkPermissions(Activity activity) {
        return false;
    }
}
