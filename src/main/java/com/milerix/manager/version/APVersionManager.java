/*
 * After a delay, the base class's later and getJson fetch the latest version and hand it to
 * offerUpdate. offerUpdate compares it with the configured app version. When there is a current
 * activity and the version is newer, it shows a dialog whose OK opens the given url.
 */
package com.milerix.manager.version;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.milerix.MileRixManager;
import com.milerix.MileRixModuleManagerBase;

import org.json.JSONObject;

/**
 * Version check: after the delay (ms), asks the SDK server for the latest version
 * ({"version", "message", "url"}) and, when it is newer than the app's, offers the update.
 */
public class APVersionManager extends MileRixModuleManagerBase {

    public static void start(long delay) {
        later(delay, () -> getJson("/v4/sdk/version/", APVersionManager::offerUpdate));
    }

    private static void offerUpdate(final JSONObject latest) {
        String current = MileRixManager.getInstance().getLocalConfiguration().getAppVersion();
        final Activity activity = MileRixManager.getInstance().getCurrentActivity();
        // A missing version reads as "", whose single part counts as 0, so it is not newer than
        // any version with a nonzero part.
        if (activity == null || compare(latest.optString("version", ""), current) <= 0) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(latest.optString("message"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(latest.optString("url"))));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Compares dotted versions number by number: "1.10" is newer than "1.9". */
    private static int compare(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        // Missing trailing parts count as 0, so "2" and "2.0" are equal. For "1.10" against "1.9",
        // the second parts give 10 > 9 and the result is 1.
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int na = i < pa.length ? number(pa[i]) : 0;
            int nb = i < pb.length ? number(pb[i]) : 0;
            if (na != nb) {
                return na < nb ? -1 : 1;
            }
        }
        return 0;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            // A part that is not a plain integer, such as "3b" or "", counts as 0.
            return 0;
        }
    }
}
