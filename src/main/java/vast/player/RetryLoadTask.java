/*
 * Runs 250 ms after a VAST error, posted by VastPlayerListenerImpl while retries remain. It either
 * ends the ad activity or issues a new VAST request.
 */
package vast.player;

/**
 * Runnable class to invoke reload vast ad request if needed.
 *
 */
final class RetryLoadTask implements Runnable {
    final VastPlayerListenerImpl listener;

    RetryLoadTask(VastPlayerListenerImpl listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // On a carrier network the stored byte total is updated before the new request adds more
        // traffic.
        if (DeviceInfo.getNetworkType(listener.activity).equals("carrier")) {
            TrafficMonitor.recordTraffic(listener.activity);
        }

        if (VastUtils.isFinishRequired(listener.activity)) {
            listener.activity.finishWithResult();
        } else {
            listener.activity.fetchVast();
        }
    }
}
