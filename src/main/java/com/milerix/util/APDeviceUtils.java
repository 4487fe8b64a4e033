package com.milerix.util;

import java.util.UUID;

/**
 * Device information.
 */
public class APDeviceUtils {

    private static final String PREFS_DEVICE_UID = "PREFS_DEVICE_UID";

    /**
     * An identifier of this installation: made once at random and kept in the SDK preferences.
     */
    public static String getDeviceUID() {
        String uid = APPrefUtils.readString(PREFS_DEVICE_UID, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            APPrefUtils.writeString(PREFS_DEVICE_UID, uid);
        }
        return uid;
    }
}
