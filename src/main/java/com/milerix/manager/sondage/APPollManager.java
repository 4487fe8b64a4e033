package com.milerix.manager.sondage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.milerix.MileRixManager;
import com.milerix.manager.log.APLog;
import com.milerix.manager.ws.APWSManager;
import com.milerix.manager.ws.OnAPWSCallListener;
import com.milerix.manager.ws.wsrequest.APWSRequest;
import com.milerix.manager.ws.wsrequest.APWSStringRequest;
import com.milerix.util.APPrefUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Polls: after the delay (ms), asks the SDK server for the open poll ({"id", "question", "answers": [..]},
 * or {}), shows its answers to pick one once, and sends the one picked.
 */
public class APPollManager {

    public static void start(long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                fetch();
            }
        }, delay);
    }

    private static void fetch() {
        APWSStringRequest request = new APWSStringRequest(APWSManager.HttpMethod.GET, "/v4/sdk/poll/");
        request.setSdkRequest(true);
        request.setOnAPWSCallListener(new OnAPWSCallListener<String>() {
            @Override
            public void onResponse(APWSRequest request, String response) {
                try {
                    JSONObject poll = new JSONObject(response);
                    final String id = poll.optString("id");
                    final String answeredKey = "poll_answered_" + id;
                    JSONArray answers = poll.optJSONArray("answers");
                    Activity activity = MileRixManager.getInstance().getCurrentActivity();
                    if (answers == null || activity == null || APPrefUtils.readBoolean(answeredKey, false)) {
                        return;
                    }
                    final String[] items = new String[answers.length()];
                    for (int i = 0; i < items.length; i++) {
                        items[i] = answers.getString(i);
                    }
                    new AlertDialog.Builder(activity)
                            .setTitle(poll.optString("question"))
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    APPrefUtils.writeBoolean(answeredKey, true);
                                    sendAnswer(id, which);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                } catch (Exception e) {
                    APLog.printError(APPollManager.class, e);
                }
            }
        });
        APWSManager.doRequest(request);
    }

    private static void sendAnswer(String id, int answer) {
        APWSStringRequest request = new APWSStringRequest(APWSManager.HttpMethod.POST, "/v4/sdk/poll/");
        request.setSdkRequest(true);
        request.addPostParam("id", id);
        request.addPostParam("answer", answer);
        APWSManager.doRequest(request);
    }
}
