/*
 * Delivers an init error to the caller's own listener, when one was given, and then to every
 * listener registered with the manager's wrap.
 */
package vast.player;

import org.fenveto.ads.AdsManager;
import org.fenveto.ads.InitSdksListener;

public final class InitErrorRunnable implements Runnable {
    final AdsManager adsManager;
    final InitSdksListener listener;
    final String errorMsg;

    public InitErrorRunnable(AdsManager adsManager, InitSdksListener listener, String errorMsg) {
        this.adsManager = adsManager;
        this.listener = listener;
        this.errorMsg = errorMsg;
    }

    @Override
    public void run() {
        // The direct listener may be null; the wrap is told either way.
        if (listener != null) {
            listener.onError(errorMsg);
        }
        adsManager.initSdksListenerWrap.onError(errorMsg);
    }
}
