package com.milerix.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The permissions the SDK itself needs (network access; the location module asks for none and only uses a
 * permission the app holds).
 */
public class APPermissionUtils {

    private static final int REQUEST_SDK_PERMISSIONS = 4242;
    private static final String[] SDK_PERMISSIONS = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE
    };

    /**
     * Asks for the SDK's permissions not granted yet.
     *
     * @return true when the user is being asked (the SDK then starts on the next resume)
     */
    public static boolean requestSdkPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : SDK_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return false;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_SDK_PERMISSIONS);
        return true;
    }
}
