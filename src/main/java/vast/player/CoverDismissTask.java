package vast.player;

/**
 * Runnable posted by {@link VastVideoActivity} five seconds after the cover view is added.
 *
 */
final class CoverDismissTask implements Runnable {
    final VastVideoActivity activity;

    CoverDismissTask(VastVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Hides the controls only; the cover view itself stays.
        activity.setControlsVisible(false);
    }
}
