/*
 * Handles VAST player callbacks for a VastAdActivity. Readiness starts playback, an error retries
 * the request or finishes, dismissal finishes, and start sends event 201.
 */
package vast.player;

import android.content.Context;
import android.os.Handler;

import org.fenveto.events.Event;
import org.nexage.sourcekit.vast.VASTPlayerListener;

/**
 * Implementation of {@link org.nexage.sourcekit.vast.VASTPlayerListener} interface for video player.
 *
 */
final class VastPlayerListenerImpl implements VASTPlayerListener {
    final VastAdActivity activity;

    VastPlayerListenerImpl(VastAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void vastReady() {
        // Set before the finish check so finishWithResult reports a ready ad even when playback is
        // skipped.
        activity.ready = true;
        if (VastUtils.isFinishRequired(activity)) {
            activity.finishWithResult();
            return;
        }

        VastUtils.trackImpression(AppSettings.getSource(activity), activity);
        VastUtils.startTracking(activity);
        new Event().sendEvent(204, activity.adType, activity.source, activity.medium, activity);
        activity.player.play();
    }

    @Override
    public final void vastError(final int code) {
        // Errors that arrive after the activity has finished are ignored.
        if (!activity.finished) {
            activity.retryCount++;
            // Example: with rtn at 3, the first and second errors schedule a retry 250 ms later
            // and the third finishes; with rtn missing, read as 0, the first error finishes.
            if (activity.retryCount < activity.getSharedPreferences("CONFIG_PREFS", Context.MODE_PRIVATE).getInt("rtn", 0)) {
                // A Handler created here binds to the calling thread's looper, so this must run on
                // a thread that has one.
                Handler handler = new Handler();
                handler.postDelayed(new RetryLoadTask(this), 250);
            } else {
                activity.finishWithResult();
            }
        }
    }

    @Override
    public final void vastDismiss() {
        activity.finishWithResult();
    }

    @Override
    public final void vastClick() {
    }

    @Override
    public final void vastStart() {
        new Event().sendEvent(201, activity.adType, activity.source, activity.medium, activity);
    }

    @Override
    public final void vastComplete() {
    }
}
