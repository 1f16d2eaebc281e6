/*
 * Plays the VAST video by overriding BaseVideoActivity hooks: it sets up a VideoPlayer, overlays,
 * a black cover and timed actions. addCoverView lays a black view over the background and posts
 * CoverDismissTask to hide the controls five seconds later. startTimers asks the ActionScheduler
 * singleton to schedule actions for adData and posts them on that scheduler's handler. closeAd
 * removes those posts and the cover task before it releases the player and finishes. Click-through
 * URLs open in a full-size WebView added over the content.
 */
package vast.player;

import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import org.nexage.sourcekit.util.VASTLog;
import org.nexage.sourcekit.vast.VastPlayer;

/**
 * An activity that plays the video of a VAST ad behind a black cover view.
 *
 */
public class VastVideoActivity extends BaseVideoActivity implements AdCloseListener {
    /**
     * Created in addCoverView and null until then; closeAd checks it before removing the cover
     * task.
     */
    private Handler handler;
    private Runnable coverDismissTask;

    @Override
    protected final void onSetup() {
    }

    @Override
    protected final void hideViews(int state) {
        // Both views stay in the layout and are only made invisible, whatever state is passed.
        if (container != null) {
            container.setVisibility(View.INVISIBLE);
        }

        if (controlsView != null) {
            controlsView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected final void openUrl(String url) {
        VASTLog.d("AdKit", "Opening url:" + url);
        WebView webView = new WebView(this);
        // With JavaScript on, scripts in the click-through page run; the WebView is sized to fill
        // the whole content area.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        // The client is set after loadUrl; VastWebViewClient logs each URL and keeps the default
        // loading.
        webView.setWebViewClient(new VastWebViewClient(this));
        addContentView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected final void initAnalytics() {
        Analytics.start();
        Analytics.track(this, "SVA");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager
                .LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams
                .FLAG_DISMISS_KEYGUARD);
    }

    @Override
    protected final boolean tryFinish() {
        // When VastUtils.shouldClose holds, the VAST player's static listener, if any, gets
        // vastDismiss; this activity then finishes without animation and returns true to its
        // caller.
        if (VastUtils.shouldClose(this)) {
            if (VastPlayer.listener != null) {
                VastPlayer.listener.vastDismiss();
            }

            finish();
            overridePendingTransition(0, 0);
            return true;
        }

        return false;
    }

    @Override
    public final void closeAd() {
        // Pending scheduler posts are removed before the player is released, so none of them runs
        // against a released player.
        ActionScheduler scheduler = ActionScheduler.getInstance();
        if (scheduler.handler != null) {
            if (scheduler.primaryAction != null) {
                scheduler.handler.removeCallbacks(scheduler.primaryAction);
            }
            if (scheduler.secondaryAction != null) {
                scheduler.handler.removeCallbacks(scheduler.secondaryAction);
            }
            if (scheduler.periodicAction != null) {
                scheduler.handler.removeCallbacks(scheduler.periodicAction);
                scheduler.periodicCancelled = true;
            }
        }
        releasePlayer();

        // handler is null when addCoverView never ran, and then there is no cover task to remove.
        if (coverDismissTask != null && handler != null)
            handler.removeCallbacks(coverDismissTask);

        finish();
    }

    @Override
    protected final void onShow() {
    }

    @Override
    protected final void onHide() {
    }

    @Override
    protected final void addCoverView() {
        View cover = new View(this);
        cover.setBackgroundColor(Color.BLACK);
        cover.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        background.addView(cover);

        handler = new Handler();

        coverDismissTask = new CoverDismissTask(this);
        // After 5000 ms CoverDismissTask hides the controls; closeAd removes this post if the
        // activity closes first.
        handler.postDelayed(coverDismissTask, 5000);
    }

    @Override
    protected final void onReplay() {
    }

    @Override
    protected final void clearBackground() {
        if (background != null) {
            background.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected final void setupPlayer() {
        // Completion, error, prepared and size-change callbacks all come to this activity; audio
        // plays on the music stream.
        player = new VideoPlayer();
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnPreparedListener(this);
        player.setOnVideoSizeChangedListener(this);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected final void startTimers() {
        // If schedule returns false, the ad data is dropped and the activity finishes without
        // posting anything.
        boolean controlsOk = ActionScheduler.getInstance().schedule(adData, this, player);

        if (controlsOk) {
            // post the scheduled actions with their configured delays
            ActionScheduler scheduler = ActionScheduler.getInstance();
            // A delay of zero or less means that post is skipped. The primary action can be posted
            // twice, at primaryDelay and at primarySecondDelay. The second secondary post happens
            // only inside a positive secondaryDelay: with secondaryDelay 0 and
            // secondarySecondDelay 3000, nothing is posted for it.
            if (scheduler.primaryDelay > 0) {
                scheduler.handler.postDelayed(scheduler.primaryAction, scheduler.primaryDelay);
            }
            if (scheduler.primarySecondDelay > 0) {
                scheduler.handler.postDelayed(scheduler.primaryAction, scheduler.primarySecondDelay);
            }
            if (scheduler.secondaryDelay > 0) {
                scheduler.handler.postDelayed(scheduler.secondaryAction, scheduler.secondaryDelay);
                if (scheduler.secondarySecondDelay > 0) {
                    scheduler.handler.postDelayed(scheduler.secondaryAction, scheduler.secondarySecondDelay);
                }
            }
            if (scheduler.periodicInterval > 0) {
                // The periodic action is posted with no delay; only whether its interval is
                // positive is checked here.
                scheduler.handler.post(scheduler.periodicAction);
            }
        } else {
            adData = null;
            finish();
        }
    }

    @Override
    protected final void onSkip() {
    }

    @Override
    protected final void addOverlays() {
        // Each overlay is added only when container exists and that overlay was created non-null.
        closeView = createCloseView(context);
        infoView = createInfoView(context);
        timerView = createTimerView(context, 25f);
        progressView = createProgressView(context, 0, 22);

        if (container != null) {
            if (closeView != null) {
                container.addView(closeView);
            }

            if (infoView != null) {
                container.addView(infoView);
            }

            if (timerView != null) {
                container.addView(timerView);
            }

            if (progressView != null) {
                container.addView(progressView);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Losing the surface releases the player at once, since it has no surface left to draw on.
        releasePlayer();
    }
}
