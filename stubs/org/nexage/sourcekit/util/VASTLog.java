package org.nexage.sourcekit.util;

import android.util.Log;

/**
 * Stand-in for the VAST player library's log, which no registry serves.
 */
public class VASTLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
