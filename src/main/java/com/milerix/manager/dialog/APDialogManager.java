package com.milerix.manager.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.milerix.MileRixManager;
import com.milerix.manager.log.APLog;
import com.milerix.manager.ws.APWSManager;
import com.milerix.manager.ws.OnAPWSCallListener;
import com.milerix.manager.ws.wsrequest.APWSRequest;
import com.milerix.manager.ws.wsrequest.APWSStringRequest;
import com.milerix.util.APPrefUtils;

import org.json.JSONObject;

/**
 * Messages of the app's editor: after the delay (ms), asks the SDK server for the current message
 * ({"id", "title", "message"}, or {} when there is none) and shows it once over the current screen.
 */
public class APDialogManager {

    public static void start(long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                fetch();
            }
        }, delay);
    }

    private static void fetch() {
        APWSStringRequest request = new APWSStringRequest(APWSManager.HttpMethod.GET, "/v4/sdk/dialog/");
        request.setSdkRequest(true);
        request.setOnAPWSCallListener(new OnAPWSCallListener<String>() {
            @Override
            public void onResponse(APWSRequest request, String response) {
                try {
                    JSONObject dialog = new JSONObject(response);
                    String shownKey = "dialog_shown_" + dialog.optString("id");
                    Activity activity = MileRixManager.getInstance().getCurrentActivity();
                    if (!dialog.has("message") || activity == null || APPrefUtils.readBoolean(shownKey, false)) {
                        return;
                    }
                    new AlertDialog.Builder(activity)
                            .setTitle(dialog.optString("title"))
                            .setMessage(dialog.optString("message"))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                    APPrefUtils.writeBoolean(shownKey, true);
                } catch (Exception e) {
                    APLog.printError(APDialogManager.class, e);
                }
            }
        });
        APWSManager.doRequest(request);
    }
}
