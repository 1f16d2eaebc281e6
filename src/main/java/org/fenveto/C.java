/*
 * Stores debug and paused flags in separate private preference files and sets up the vast.player
 * helpers, deferring one step through a Handler.
 */
package org.fenveto;

import android.content.Context;
import android.os.Handler;

import vast.player.DelayedInit;
import vast.player.DeviceInfo;
import vast.player.VastUtils;

public class C {

    public static void initialize(Context context, boolean debug){
        context.getSharedPreferences("DEBUG_PREFS", Context.MODE_PRIVATE)
                .edit().putBoolean("debug", debug).apply();

        VastUtils.appContext = context.getApplicationContext();

        DeviceInfo.init(context);
        // A Handler built without a Looper binds to the calling thread's looper. initialize must
        // therefore run on a thread that has one, and DelayedInit runs on that thread 2000 ms
        // later.
        Handler handler = new Handler();
        handler.postDelayed(new DelayedInit(context), 2000L);
        VastUtils.configure(context, false, 100);
    }

    public static void setPaused(Context context, boolean paused) {
        context.getSharedPreferences("ACTIVATION_PREFS", Context.MODE_PRIVATE)
                .edit().putBoolean("paused", paused).apply();
    }

}
