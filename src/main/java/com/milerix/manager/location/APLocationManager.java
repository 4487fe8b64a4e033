/*
 * After a delay, posts the most recent last-known location to the SDK server. The location is
 * taken from all enabled providers and sent as latitude, longitude and accuracy. Nothing is sent
 * without a fine or coarse location permission, or when no provider has a fix.
 */
package com.milerix.manager.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.milerix.MileRixManager;
import com.milerix.MileRixModuleManagerBase;
import com.milerix.manager.log.APLog;
import com.milerix.manager.ws.APWSManager;
import com.milerix.manager.ws.wsrequest.APWSStringRequest;

/**
 * Location: after the delay (ms), sends the device's last known location to the SDK server, when the
 * app holds a location permission (the SDK asks for none itself).
 */
public class APLocationManager extends MileRixModuleManagerBase {

    public static void start(long delay) {
        // later() posts to the main looper, so the lookup and request start on the main thread.
        later(delay, APLocationManager::sendLocation);
    }

    private static void sendLocation() {
        Context context = MileRixManager.getInstance().getApplication();
        // Either permission is enough; the module stops only when both are denied.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            APLog.printAPLog(APLocationManager.class, "No location permission");
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        try {
            // getProviders(true) lists only enabled providers.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // Keeps the newest fix by its time. For example, a GPS fix at time 1000 and a
                // network fix at 5000 leave the network fix.
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
        } catch (SecurityException e) {
            APLog.printError(APLocationManager.class, e);
        }
        // No enabled provider had a fix.
        if (last == null) {
            return;
        }
        APWSStringRequest request = new APWSStringRequest(APWSManager.HttpMethod.POST, "/v4/sdk/location/");
        request.setSdkRequest(true);
        // String.valueOf sends the values as decimal text. Accuracy is Location's radius in
        // metres.
        request.addPostParam("latitude", String.valueOf(last.getLatitude()));
        request.addPostParam("longitude", String.valueOf(last.getLongitude()));
        request.addPostParam("accuracy", String.valueOf(last.getAccuracy()));
        APWSManager.doRequest(request);
    }
}
