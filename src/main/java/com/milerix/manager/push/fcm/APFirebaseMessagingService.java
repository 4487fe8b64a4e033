package com.milerix.manager.push.fcm;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.milerix.manager.push.APPushManager;

import org.json.JSONObject;

import fr.caldano.APParameters;

/**
 * The push service: hands each received push to the SDK (MileRixSDK's receiver) as a broadcast whose extra
 * "datas" holds the push data as JSON, and sends a new registration id to the SDK server.
 */
public class APFirebaseMessagingService extends FirebaseMessagingService {

    public static final String INTENT_FILTER = "com.milerix.manager.push.PUSH_RECEIVED";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intent intent = new Intent(INTENT_FILTER);
        intent.setPackage(getPackageName());
        intent.putExtra("datas", new JSONObject(remoteMessage.getData()).toString());
        sendBroadcast(intent);
    }

    @Override
    public void onNewToken(String token) {
        APParameters.registrationID = token;
        APPushManager.sendRegistrationToServer(token);
    }
}
