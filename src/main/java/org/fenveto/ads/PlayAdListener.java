/*
 * Receives the stages of one ad play: start, error, completion, close, click.
 */
package org.fenveto.ads;

public interface PlayAdListener {
    void onStart();

    void onAdError(String errorMsg);

    void onAdComplete();

    void onAdClose();

    void onAdClick();
}
