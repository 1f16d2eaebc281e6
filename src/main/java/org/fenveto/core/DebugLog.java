package org.fenveto.core;

import android.content.Context;
import android.util.Log;

import vast.player.VastUtils;

/**
 * dd logs only when C.initialize was given debug = true; ww and ee always log.
 */
public class DebugLog {
    public static void dd(String tag, String msg) {
        if (VastUtils.appContext != null && VastUtils.appContext
                .getSharedPreferences("DEBUG_PREFS", Context.MODE_PRIVATE).getBoolean("debug", false)) {
            Log.d(tag, msg);
        }
    }

    public static void ww(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void ee(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void ee(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
