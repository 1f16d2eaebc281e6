/*
 * Receives an integer result of SDK initialization, or an error message.
 */
package org.fenveto.ads;

public interface InitSdksListener {
    void onInitResult(int result);

    void onError(String errorMsg);
}
