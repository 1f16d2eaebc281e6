package vast.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.fenveto.events.Event;

/**
 * The state of one ad session: opened by VastAdActivity, closable once the video allows it, ended
 * by SessionEndTask. Also keeps what events report about it.
 */
public final class VastUtils {
    public static Context appContext;
    /**
     * The code that the last session ended with.
     */
    public static int trigger;
    public static String errorMessage;

    public static void configure(Context context, boolean muted, int volumePercent) {
        context.getSharedPreferences("PERMANENT_CONFIG_PREFS", Context.MODE_PRIVATE).edit()
                .putBoolean("muted", muted).putInt("volume", volumePercent).apply();
    }

    public static void startSession(Context context) {
        setClosable(context, false);
        new EventPayloadBuilder().sendEvent(102, null, AppSettings.getSource(context),
                AppSettings.getMedium(context), context);
    }

    /**
     * True once the video completed or its skip offset passed.
     */
    public static boolean shouldClose(Context context) {
        return context.getSharedPreferences("SESSION_PREFS", Context.MODE_PRIVATE).getBoolean("closable", false);
    }

    static void setClosable(Context context, boolean closable) {
        context.getSharedPreferences("SESSION_PREFS", Context.MODE_PRIVATE).edit()
                .putBoolean("closable", closable).apply();
    }

    /**
     * True while the game has paused the SDK with C.setPaused.
     */
    public static boolean isFinishRequired(Context context) {
        return context.getSharedPreferences("ACTIVATION_PREFS", Context.MODE_PRIVATE).getBoolean("paused", false);
    }

    public static void trackImpression(String source, Context context) {
        new Event().sendEvent(202, "vast", source, AppSettings.getMedium(context), context);
    }

    public static void startTracking(Context context) {
        TrafficMonitor.saveStartBytes(context);
    }

    /**
     * Tells the playing VastWrapper's listeners: a ready ad completed and closed, else it failed.
     * Then the session ends. Only the first call for an ad reports.
     */
    public static void reportResult(VastAdActivity activity, boolean ready) {
        VastWrapper wrapper = VastWrapper.playing;
        if (wrapper == null) {
            return;
        }
        VastWrapper.playing = null;
        if (ready) {
            wrapper.reportComplete();
        } else {
            errorMessage = "VAST ad not ready";
            wrapper.reportError(errorMessage);
            new EventPayloadBuilder().sendEvent(103, activity.adType, activity.source, activity.medium, activity);
        }
        new Handler(Looper.getMainLooper()).post(new SessionEndTask(activity, appContext));
    }

    public static void endSession(Context context, boolean send, int code) {
        trigger = code;
        if (send) {
            new EventPayloadBuilder().sendEvent(104, null, AppSettings.getSource(context),
                    AppSettings.getMedium(context), context);
        }
    }
}
