/*
 * Fetches the open poll after a delay through the base class's later and getJson, with show as the
 * handler. show builds a picker dialog on the current activity, and sendAnswer posts the choice. A
 * preference flag for each poll id is set on the first pick and keeps an answered poll from being
 * shown again.
 */
package com.milerix.manager.sondage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.milerix.MileRixManager;
import com.milerix.MileRixModuleManagerBase;
import com.milerix.manager.ws.APWSManager;
import com.milerix.manager.ws.wsrequest.APWSStringRequest;
import com.milerix.util.APPrefUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Polls: after the delay (ms), asks the SDK server for the open poll ({"id", "question", "answers": [..]},
 * or {}), shows its answers to pick one once, and sends the one picked.
 */
public class APPollManager extends MileRixModuleManagerBase {

    public static void start(long delay) {
        later(delay, () -> getJson("/v4/sdk/poll/", APPollManager::show));
    }

    private static void show(JSONObject poll) throws JSONException {
        final String id = poll.optString("id");
        final String answeredKey = "poll_answered_" + id;
        JSONArray answers = poll.optJSONArray("answers");
        Activity activity = MileRixManager.getInstance().getCurrentActivity();
        // A poll without an id gets the key "poll_answered_", so every such poll shares one flag.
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
                        // The flag is set before the request goes out, so the poll stays answered
                        // even if sending fails. Cancelling sets nothing, so the poll comes back.
                        APPrefUtils.writeBoolean(answeredKey, true);
                        sendAnswer(id, which);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static void sendAnswer(String id, int answer) {
        APWSStringRequest request = new APWSStringRequest(APWSManager.HttpMethod.POST, "/v4/sdk/poll/");
        request.setSdkRequest(true);
        request.addPostParam("id", id);
        // The answer is the 0-based index of the tapped item, sent as text: the third item gives
        // "2".
        request.addPostParam("answer", answer);
        APWSManager.doRequest(request);
    }
}
