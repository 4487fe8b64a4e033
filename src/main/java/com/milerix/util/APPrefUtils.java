/*
 * Wraps one private SharedPreferences file in static calls. init stores the handle once, and every
 * later call goes through it. Each typed read returns the stored value or the given default. Each
 * write or remove opens its own editor and commits a single key.
 */
package com.milerix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preference store (one private preferences file of the application).
 */
public class APPrefUtils {

    private static final String PREFS_NAME = "sdk_preferences";

    /**
     * This is null until init runs, so any read or write before that throws NullPointerException.
     */
    private static SharedPreferences preferences;

    public static void init(Context context) {
        // The application context keeps this static handle from holding on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    public static int readInteger(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public static void writeInteger(String key, int value) {
        // commit writes synchronously on the calling thread, and its success flag is dropped here.
        preferences.edit().putInt(key, value).commit();
    }

    public static boolean readBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void writeBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public static String readString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void writeString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public static long readLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public static void writeLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    /**
     * Once the key is removed, reads of it get the caller's default again.
     */
    public static void remove(String key) {
        preferences.edit().remove(key).commit();
    }
}
