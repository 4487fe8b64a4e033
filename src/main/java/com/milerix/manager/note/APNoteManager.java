package com.milerix.manager.note;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.milerix.MileRixManager;
import com.milerix.MileRixModuleManagerBase;
import com.milerix.util.APPrefUtils;

import org.json.JSONObject;

/**
 * Rating: after the delay (ms), asks the user to rate the app with the words the SDK server gives
 * ({"title", "message", "url"}); once the user went to rate it ("aVoter"), the SDK asks no more.
 */
public class APNoteManager extends MileRixModuleManagerBase {

    public static void start(long delay) {
        later(delay, () -> getJson("/v4/sdk/note/", APNoteManager::show));
    }

    private static void show(final JSONObject note) {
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
    }
}
