/*
 * Prepares the timed actions for one video activity. schedule stores the handler, the three
 * runnables and their delays in package-private fields and posts nothing itself. The periodic
 * runnable reschedules itself every periodicInterval ms until periodicCancelled is set. Only one
 * scheduler is shared, so each schedule call replaces the previous ad's actions.
 */
package vast.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * The timed actions of the video activity: the ad becomes closable at its skip offset, else at
 * its end; "Learn more" shows after a second when the ad has a click-through; the timer and the
 * progress follow the player.
 */
public final class ActionScheduler {
    private static ActionScheduler instance;
    Handler handler;
    Runnable primaryAction;
    Runnable secondaryAction;
    Runnable periodicAction;
    volatile boolean periodicCancelled;
    long primaryDelay;
    long primarySecondDelay;
    long secondaryDelay;
    long secondarySecondDelay;
    long periodicInterval;

    /**
     * The instance is created lazily on first use and shared by every video activity.
     */
    public static ActionScheduler getInstance() {
        if (instance == null) {
            instance = new ActionScheduler();
        }
        return instance;
    }

    boolean schedule(final Bundle adData, final BaseVideoActivity activity, final VideoPlayer player) {
        // On null input, schedule returns false and leaves every field as the previous call set
        // it.
        if (adData == null || player == null) {
            return false;
        }
        handler = new Handler(Looper.getMainLooper());
        // A missing skip offset gives -1. The ad's duration, 0 if absent, is kept as the second
        // delay for making the ad closable.
        primaryDelay = adData.getLong(VastVideoPlayer.SKIP, -1);
        primarySecondDelay = adData.getLong(VastVideoPlayer.DURATION, 0);
        primaryAction = new Runnable() {
            @Override
            public void run() {
                VastUtils.setClosable(activity, true);
                activity.closeView.setVisibility(View.VISIBLE);
            }
        };
        // A missing or empty click-through URL gives 0; otherwise "Learn more" waits 1000 ms.
        secondaryDelay = adData.getString(VastVideoPlayer.CLICK, "").length() != 0 ? 1000 : 0;
        secondarySecondDelay = 0;
        secondaryAction = new Runnable() {
            @Override
            public void run() {
                activity.infoView.setVisibility(View.VISIBLE);
            }
        };
        periodicInterval = 100;
        periodicCancelled = false;
        periodicAction = new Runnable() {
            @Override
            public void run() {
                int duration = player.getDuration();
                int position = player.getCurrentPosition();
                // The seconds left are rounded up: duration 15000 and position 12300 give (2700 +
                // 999) / 1000 = 3. A position past the end clamps to 0.
                activity.timerView.setText(String.valueOf((Math.max(duration - position, 0) + 999) / 1000));
                if (duration > 0) {
                    // The guard avoids dividing by zero before the duration is known. Position
                    // 12300 of 15000 gives 1230000 / 15000 = 82 percent.
                    activity.progressView.setProgress(position * 100 / duration);
                }
                // Because the flag is volatile, a set from another thread stops the loop after the
                // current tick.
                if (!periodicCancelled) {
                    handler.postDelayed(this, periodicInterval);
                }
            }
        };
        return true;
    }
}
