/*
 * Wraps MediaPlayer so that position, duration and the playing flag live in fields that
 * PlayerProgressTask updates on the main looper, first about 100 ms after start. The completion
 * listener is stored here instead of being passed to MediaPlayer, so completion reaches it through
 * the task.
 */
package vast.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * A MediaPlayer whose position and duration (ms) follow PlayerProgressTask, which also reports
 * completion to the listener kept here.
 */
public class VideoPlayer extends MediaPlayer {
    boolean playing;
    int position;
    int duration;
    final Handler handler = new Handler(Looper.getMainLooper());
    OnCompletionListener completionListener;
    private final Runnable progressTask = new PlayerProgressTask(this);

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void start() {
        // Duration is read on the first start only; later starts keep it.
        if (duration == 0) {
            duration = super.getDuration();
        }
        super.start();
        playing = true;
        // Removing before posting keeps one pending task even when start runs again.
        handler.removeCallbacks(progressTask);
        handler.postDelayed(progressTask, 100);
    }

    @Override
    public void pause() {
        super.pause();
        playing = false;
    }

    @Override
    public void stop() {
        super.stop();
        playing = false;
    }

    @Override
    public int getCurrentPosition() {
        return position;
    }

    @Override
    public int getDuration() {
        return duration;
    }
}
