package com.milerix.manager.note;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
 * Rating: after the delay (ms), asks the user to rate the app with the words the SDK server gives
 * ({"title", "message", "url"}); once the user went to rate it ("aVoter"), the SDK asks no more.
 */
public class APNoteManager {

    public static void start(long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                fetch();
            }
        }, delay);
    }

    private static void fetch() {
        APWSStringRequest request = new APWSStringRequest(APWSManager.HttpMethod.GET, "/v4/sdk/note/");
        request.setSdkRequest(true);
        request.setOnAPWSCallListener(new OnAPWSCallListener<String>() {
            @Override
            public void onResponse(APWSRequest request, String response) {
                try {
                    final JSONObject note = new JSONObject(response);
                    final Activity activity = MileRixManager.getInstance().getCurrentActivity();
                    if (!note.has("message") || activity == null) {
                        return;
                    }
                    new AlertDialog.Builder(activity)
                            .setTitle(note.optString("title"))
                            .setMessage(note.optString("message"))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    APPrefUtils.writeBoolean("aVoter", true);
                                    String url = note.optString("url", "market://details?id=" + activity.getPackageName());
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                } catch (Exception e) {
                    APLog.printError(APNoteManager.class, e);
                }
            }
        });
        APWSManager.doRequest(request);
    }
}
