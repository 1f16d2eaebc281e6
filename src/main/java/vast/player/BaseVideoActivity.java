/*
 * Plays one ad's media from the intent extras and leaves the ad's look and rules to subclass
 * hooks. onCreate first calls initAnalytics and onSetup. It then stacks a full-screen SurfaceView
 * under an overlay container that addOverlays fills, and calls setupPlayer. Finally it starts
 * asynchronous preparation. onPrepared applies the saved volume, starts playback, the timers and
 * onShow, and reports vastStart. Completion, errors, Back and Close all report to
 * VastPlayer.listener. The completed and paused flags decide whether a close counts as a skip and
 * whether onResume restarts playback.
 */
package vast.player;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.nexage.sourcekit.vast.VastPlayer;

/**
 * Plays the media of the ad that the intent's extras describe, on a SurfaceView under an overlay
 * of controls, and reports to VastPlayer.listener. The hooks shape the ad.
 */
public abstract class BaseVideoActivity extends Activity implements SurfaceHolder.Callback,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener {
    protected Context context;
    protected Bundle adData;
    protected VideoPlayer player;
    protected RelativeLayout background;
    protected RelativeLayout container;
    protected View controlsView;
    protected View closeView;
    protected View infoView;
    protected TextView timerView;
    protected ProgressBar progressView;
    private boolean paused;
    private boolean completed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        adData = getIntent().getExtras();
        // Without extras there is no media to play. adData stays null, so onDestroy also skips
        // closeAd.
        if (adData == null) {
            finish();
            return;
        }
        initAnalytics();
        onSetup();
        background = new RelativeLayout(this);
        background.setBackgroundColor(Color.BLACK);
        SurfaceView surface = new SurfaceView(this);
        surface.getHolder().addCallback(this);
        RelativeLayout.LayoutParams surfaceParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        surfaceParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        background.addView(surface, surfaceParams);
        // The container is added after the surface, so the controls draw above the video.
        container = new RelativeLayout(this);
        background.addView(container, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setContentView(background);
        addOverlays();
        // addOverlays must have created progressView by now, because setControlsVisible toggles
        // whatever controlsView holds.
        controlsView = progressView;
        // setupPlayer must assign player, or the next call throws and is handled as a media error.
        setupPlayer();
        try {
            player.setDataSource(adData.getString(VastVideoPlayer.MEDIA));
            player.prepareAsync();
        } catch (Exception e) {
            // Any failure to set the source or start preparing is reported as an unknown media
            // error and closes the ad.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        clearBackground();
        SharedPreferences prefs = getSharedPreferences("PERMANENT_CONFIG_PREFS", MODE_PRIVATE);
        // When muted, the volume is 0. Otherwise the saved percentage is scaled: 60 gives 0.6, and
        // a missing value gives 1.0.
        float volume = prefs.getBoolean("muted", false) ? 0f : prefs.getInt("volume", 100) / 100f;
        player.setVolume(volume, volume);
        player.start();
        startTimers();
        onShow();
        VastPlayer.listener.vastStart();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Setting completed means a later Close or Back is no longer reported as a skip.
        completed = true;
        VastPlayer.listener.vastComplete();
        VastUtils.setClosable(this, true);
        addCoverView();
        // The controls stay above the cover, so that Close can still be pressed.
        container.bringToFront();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true tells MediaPlayer the error was handled, so onCompletion is not called
        // for it.
        VastPlayer.listener.vastError(what);
        closeAd();
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player renders only once the surface exists; until then a prepared player has no
        // display.
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        // A skip is reported only before completion, and only when VastUtils.shouldClose allows
        // closing.
        if (!completed && VastUtils.shouldClose(this)) {
            onSkip();
        }
        // The views are hidden with state 1 only when the subclass's tryFinish agrees to finish.
        if (tryFinish()) {
            hideViews(1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // paused records that this activity paused the player, so onResume restarts only a player
        // it stopped itself.
        if (player != null && player.playing) {
            player.pause();
            paused = true;
        }
        // onHide runs on every pause, even when nothing was playing.
        onHide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After resuming, onReplay runs before onShow.
        if (paused && player != null) {
            paused = false;
            player.start();
            onReplay();
            onShow();
        }
    }

    @Override
    protected void onDestroy() {
        // A null adData means onCreate returned early, so there is no ad to close.
        if (adData != null) {
            closeAd();
        }
        super.onDestroy();
    }

    protected void releasePlayer() {
        if (player != null) {
            try {
                // stop throws IllegalStateException in states such as idle or error. Swallowing it
                // lets release still run.
                player.stop();
            } catch (IllegalStateException e) {
            }
            player.release();
            // Clearing the field makes a second release a no-op and stops the pause and resume
            // handlers from touching a released player.
            player = null;
        }
    }

    protected void setControlsVisible(boolean visible) {
        if (controlsView != null) {
            controlsView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected View createCloseView(Context context) {
        // Like every createButton result, the button starts invisible; the scheduler's actions
        // make it visible.
        Button button = createButton(context, "Close", RelativeLayout.ALIGN_PARENT_TOP);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        return button;
    }

    protected View createInfoView(Context context) {
        Button button = createButton(context, "Learn more", RelativeLayout.ALIGN_PARENT_BOTTOM);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VastPlayer.listener.vastClick();
                // The click-through URL is read from the extras again on each press.
                openUrl(adData.getString(VastVideoPlayer.CLICK));
            }
        });
        return button;
    }

    /**
     * Buttons sit at the right edge, at the top or bottom depending on verticalRule.
     */
    private Button createButton(Context context, String text, int verticalRule) {
        Button button = new Button(context);
        button.setText(text);
        button.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(verticalRule);
        button.setLayoutParams(params);
        return button;
    }

    /**
     * The seconds left, white on the video.
     */
    protected TextView createTimerView(Context context, float textSize) {
        // The text size passed to setTextSize is in sp, so it scales with the user's font setting.
        TextView timer = new TextView(context);
        timer.setTextColor(Color.WHITE);
        timer.setTextSize(textSize);
        return timer;
    }

    protected ProgressBar createProgressView(Context context, int progress, int heightDp) {
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        bar.setProgress(progress);
        // The height is converted from dp to pixels: 4 dp at density 2.0 gives 8 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp,
                        context.getResources().getDisplayMetrics()));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bar.setLayoutParams(params);
        return bar;
    }

    public abstract void closeAd();

    protected abstract void onSetup();

    protected abstract void hideViews(int state);

    protected abstract void openUrl(String url);

    protected abstract void initAnalytics();

    protected abstract boolean tryFinish();

    protected abstract void onShow();

    protected abstract void onHide();

    protected abstract void addCoverView();

    protected abstract void onReplay();

    protected abstract void clearBackground();

    protected abstract void setupPlayer();

    protected abstract void startTimers();

    protected abstract void onSkip();

    protected abstract void addOverlays();
}
