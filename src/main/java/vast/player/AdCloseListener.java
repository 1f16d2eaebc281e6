/*
 * Implemented by whatever can close a playing ad on request.
 */
package vast.player;

public interface AdCloseListener {
    void closeAd();
}
