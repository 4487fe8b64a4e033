package com.milerix.manager.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.milerix.MileRixManager;
import com.milerix.MileRixModuleManagerBase;
import com.milerix.util.APPrefUtils;

import org.json.JSONObject;

/**
 * Messages of the app's editor: after the delay (ms), asks the SDK server for the current message
 * ({"id", "title", "message"}, or {} when there is none) and shows it once over the current screen.
 */
public class APDialogManager extends MileRixModuleManagerBase {

    public static void start(long delay) {
        later(delay, () -> getJson("/v4/sdk/dialog/", APDialogManager::show));
    }

    private static void show(JSONObject dialog) {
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
    }
}
