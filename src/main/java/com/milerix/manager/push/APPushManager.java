package com.milerix.manager.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.milerix.MileRixManager;
import com.milerix.MileRixSDK;
import com.milerix.MileRixSDKInterface;
import com.milerix.manager.conf.APLocalConfiguration;
import com.milerix.manager.log.APLog;
import com.milerix.manager.ws.APWSManager;
import com.milerix.manager.ws.wsrequest.APWSStringRequest;

import org.json.JSONObject;

import fr.caldano.MileRix;
import fr.caldano.push.APPushDialog;
import fr.caldano.push.APPushWebview;

/**
 * Pushes: a received push is handed to the application, stored for the push dialog and web view, and
 * shown as a notification; the registration id and what the user does with a push go to the SDK server.
 * The push data (JSON in the extra "datas") holds "id", "message", "url" and the app's own keys.
 */
public class APPushManager {

    private static final String TAG = "MODULE PUSH";
    private static final String CHANNEL_ID = "push";
    private static final String PREF_SHOW_ON_START = "appush_show_on_start";

    /** Handles a push received by the push service (MileRixSDK's receiver). */
    public static void processPush(Context context, Intent intent) {
        JSONObject data;
        try {
            data = new JSONObject(intent.getStringExtra("datas"));
        } catch (Exception e) {
            APLog.printError(TAG, e);
            return;
        }
        String message = data.optString("message", "");
        String url = data.optString("url", "");
        String pushId = data.optString("id", "0");
        SharedPreferences.Editor editor = context.getSharedPreferences(MileRix.APPREF, Context.MODE_PRIVATE).edit();
        editor.putString("appush_msg", message);
        editor.putString("appush_url", url.isEmpty() ? "0" : url);
        editor.putString("appush_original", pushId);
        // A push that comes while no screen of the app is shown is shown again at the next start.
        editor.putBoolean(PREF_SHOW_ON_START, MileRixManager.getInstance().getCurrentActivity() == null && !message.isEmpty());
        editor.commit();

        MileRixSDKInterface listener = MileRixSDK.getListener();
        boolean show = listener == null || listener.onPushReceived(context, intent);
        if (show && !message.isEmpty()) {
            showNotification(context, message, url);
        }
    }

    /** Shows the stored push in the push dialog when it came while the app was not shown. */
    public static void showDialogOnStart() {
        Context context = MileRixManager.getInstance().getApplication();
        SharedPreferences preferences = context.getSharedPreferences(MileRix.APPREF, Context.MODE_PRIVATE);
        if (preferences.getBoolean(PREF_SHOW_ON_START, false)) {
            preferences.edit().putBoolean(PREF_SHOW_ON_START, false).commit();
            Intent intent = new Intent(context, APPushDialog.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** Sends the push registration id of this device. */
    public static void sendRegistrationToServer(String registrationId) {
        APWSStringRequest request = new APWSStringRequest(APWSManager.HttpMethod.POST, "/v4/sdk/push/register/");
        request.setSdkRequest(true);
        request.addPostParam("token", registrationId);
        APWSManager.doRequest(request);
    }

    /** Sends what the user did with a push (an APParameters.ACTION_PUSH_* action). */
    public static void sendTrackPush(Context context, String action, String pushId) {
        APWSStringRequest request = new APWSStringRequest(APWSManager.HttpMethod.POST, "/v4/sdk/push/track/");
        request.setSdkRequest(true);
        request.addPostParam("action", action);
        request.addPostParam("push_id", pushId);
        APWSManager.doRequest(request);
    }

    private static void showNotification(Context context, String message, String url) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    APPushDialog.getApplicationName(context), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Class<? extends Activity> target = url.isEmpty() ? APPushDialog.class : APPushWebview.class;
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, target),
                PendingIntent.FLAG_UPDATE_CURRENT);
        APLocalConfiguration conf = MileRixManager.getInstance().getLocalConfiguration();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(conf.getPushIcon())
                .setContentTitle(APPushDialog.getApplicationName(context))
                .setContentText(message)
                .setContentIntent(open)
                .setAutoCancel(true);
        if (conf.isDisplayPushBackgroundColor()) {
            builder.setColor(conf.getPushBackgroundColor());
        }
        Notification notification = builder.build();
        manager.notify(fr.caldano.push.APPushManager.getIdnotification(context), notification);
    }
}
