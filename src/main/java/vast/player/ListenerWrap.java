/*
 * Fans SDK callbacks out to lists of registered listeners, one list per listener type, so several
 * parties can hear the same init, load and play events. The add, remove and clear methods change
 * the lists, and each callback method walks the matching list in the order the listeners were
 * added. The lists are copy-on-write, so a listener may add or remove listeners while a callback
 * is delivered without breaking the loop, which keeps seeing the list as it was when it began.
 */
package vast.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.fenveto.ads.InitSdksListener;
import org.fenveto.ads.LoadAdsListener;
import org.fenveto.ads.PlayAdListener;

/**
 * Passes each callback on to every listener registered of its type; onError goes to the init and
 * the load listeners.
 */
public class ListenerWrap implements InitSdksListener, LoadAdsListener, PlayAdListener {
    /**
     * Duplicates are kept: a listener added twice is called twice, and one remove drops only its
     * first occurrence.
     */
    private final List<InitSdksListener> initListeners = new CopyOnWriteArrayList<InitSdksListener>();
    private final List<LoadAdsListener> loadListeners = new CopyOnWriteArrayList<LoadAdsListener>();
    private final List<PlayAdListener> playListeners = new CopyOnWriteArrayList<PlayAdListener>();

    public void add(InitSdksListener listener) {
        initListeners.add(listener);
    }

    public void add(LoadAdsListener listener) {
        loadListeners.add(listener);
    }

    public void add(PlayAdListener listener) {
        playListeners.add(listener);
    }

    public void remove(InitSdksListener listener) {
        initListeners.remove(listener);
    }

    public void remove(LoadAdsListener listener) {
        loadListeners.remove(listener);
    }

    public void remove(PlayAdListener listener) {
        playListeners.remove(listener);
    }

    /**
     * Empties all three lists together, so nothing registered earlier hears any later callback.
     */
    public void clear() {
        initListeners.clear();
        loadListeners.clear();
        playListeners.clear();
    }

    @Override
    public void onInitResult(int result) {
        for (InitSdksListener listener : initListeners) {
            listener.onInitResult(result);
        }
    }

    /**
     * InitSdksListener and LoadAdsListener both declare onError, so this one method serves both
     * lists; an object registered under both types hears the same error twice.
     */
    @Override
    public void onError(String errorMsg) {
        for (InitSdksListener listener : initListeners) {
            listener.onError(errorMsg);
        }
        for (LoadAdsListener listener : loadListeners) {
            listener.onError(errorMsg);
        }
    }

    @Override
    public void onLoadResult(int loadStatusCode) {
        for (LoadAdsListener listener : loadListeners) {
            listener.onLoadResult(loadStatusCode);
        }
    }

    @Override
    public void onAdRequestResult(int adStatusCode, String errorMsg) {
        for (LoadAdsListener listener : loadListeners) {
            listener.onAdRequestResult(adStatusCode, errorMsg);
        }
    }

    @Override
    public void onStart() {
        for (PlayAdListener listener : playListeners) {
            listener.onStart();
        }
    }

    @Override
    public void onAdError(String errorMsg) {
        for (PlayAdListener listener : playListeners) {
            listener.onAdError(errorMsg);
        }
    }

    @Override
    public void onAdComplete() {
        for (PlayAdListener listener : playListeners) {
            listener.onAdComplete();
        }
    }

    @Override
    public void onAdClose() {
        for (PlayAdListener listener : playListeners) {
            listener.onAdClose();
        }
    }

    @Override
    public void onAdClick() {
        for (PlayAdListener listener : playListeners) {
            listener.onAdClick();
        }
    }
}
