/*
 * Stand-in for Fabric's io.fabric.sdk.android.Fabric (the Fabric SDK is not served by Maven Central,
 * and its crash service can't be reached here). Fabric.with starts no kit and sends nothing anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;

    private final Context context;

    private Fabric(Context context) {
        this.context = context;
    }

    /** Starts the given kits once per process; later calls return the running instance. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(context.getApplicationContext());
        }
        return singleton;
    }

    public Context getContext() {
        return context;
    }
}
