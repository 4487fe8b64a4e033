/*
 * Stand-in for com.crashlytics.android.Crashlytics (Crashlytics is served only from Fabric's own
 * repository, and its crash service can't be reached here): a plain kit that reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
