/*
 * Posts one description of the device to the SDK server: OS and version, maker and model,
 * language, country, time zone, screen and app version. The values are read at the time of the
 * call, and the request carries no listener, so the answer is not read. The advertising id method
 * only logs.
 */
package com.milerix.manager.device;

import android.app.Application;
import android.os.Build;

import com.milerix.manager.conf.APLocalConfiguration;
import com.milerix.MileRixManager;
import com.milerix.manager.log.APLog;
import com.milerix.manager.ws.APWSManager;
import com.milerix.manager.ws.wsrequest.APWSStringRequest;
import com.milerix.util.APScreenUtils;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Device information sent to the SDK server (the device itself is named by the X-AP-Deviceuid header).
 */
public class APDeviceManager {

    private static final String TAG = "MODULE DEVICE";

    public static void sendDeviceInformations(Application application) {
        // The app version comes from the local configuration. It is an empty string when the
        // package's version name could not be read.
        APLocalConfiguration conf = MileRixManager.getInstance().getLocalConfiguration();
        APWSStringRequest request = new APWSStringRequest(APWSManager.HttpMethod.POST, "/v4/sdk/device/");
        request.setSdkRequest(true);
        request.addPostParam("os", "android");
        request.addPostParam("os_version", Build.VERSION.RELEASE);
        request.addPostParam("manufacturer", Build.MANUFACTURER);
        request.addPostParam("model", Build.MODEL);
        // From the default locale at sending time, such as "fr" here and "FR" below. The country
        // is an empty string for a locale without one.
        request.addPostParam("language", Locale.getDefault().getLanguage());
        request.addPostParam("country", Locale.getDefault().getCountry());
        request.addPostParam("timezone", TimeZone.getDefault().getID());
        request.addPostParam("screen", APScreenUtils.getScreenSizeString(application));
        request.addPostParam("app_version", conf.getAppVersion());
        // Sent without a listener: the server's answer and any error are not handled here.
        APWSManager.doRequest(request);
    }

    /**
     * The advertising id comes from Google Play services, which the app does not carry: nothing is sent.
     */
    public static void sendGaidInformations(Application application) {
        APLog.printAPLog(TAG, "No advertising id service on this device");
    }
}
