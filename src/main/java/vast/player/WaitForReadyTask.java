package vast.player;

/**
 * Runnable class which calls {@link vast.player.VastAdActivity#finishWithResult} if {@link VastUtils#shouldClose}
 * returns true, else posts itself to {@link vast.player.VastAdActivity#handler} with 100ms delay.
 *
 */
final class WaitForReadyTask implements Runnable {
    final VastAdActivity activity;

    WaitForReadyTask(VastAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Polls every 100 ms until shouldClose holds, and stops once the handler is null. dismiss
        // removes it from the handler.
        if (VastUtils.shouldClose(activity)) {
            activity.finishWithResult();
        } else if (activity.handler != null) {
            activity.handler.postDelayed(this, 100);
        }
    }
}
