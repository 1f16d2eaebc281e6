package com.initlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Stand-in for the install-attribution service, which no registry serves: it remembers in its
 * prefs that the conversion was reported, and logs it the first time only.
 */
public class InitLib {
    private static final String PREFS = "com.initlib.PREFS";
    private static final String REPORTED = "conversion_reported";
    private static InitLib instance;
    private final Context context;

    private InitLib(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized InitLib getInstance(Context context) {
        if (instance == null) {
            instance = new InitLib(context);
        }
        return instance;
    }

    public void reportConversion() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.getBoolean(REPORTED, false)) {
            prefs.edit().putBoolean(REPORTED, true).apply();
            Log.i("InitLib", "Conversion reported for " + context.getPackageName());
        }
    }
}
