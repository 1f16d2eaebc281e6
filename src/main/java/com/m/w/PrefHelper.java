/*
 * Reads and writes boolean flags in one private SharedPreferences file. A key that was never
 * written reads as false, and each save is applied asynchronously.
 */
package com.m.w;

import android.content.Context;

/**
 * The game's flags, in one prefs file.
 */
public class PrefHelper {
    private static final String PREFS = "com.m.w.PREFS";

    public static boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
