/*
 * Stand-in for Fabric's io.fabric.sdk.android.Kit (the Fabric SDK is not served by Maven Central).
 * A kit is a service started by Fabric.with.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
