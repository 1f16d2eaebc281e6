/*
 * Receives a load status code, a load error, or one ad request's status.
 */
package org.fenveto.ads;

public interface LoadAdsListener {
    void onLoadResult(int loadStatusCode);

    void onError(String errorMsg);

    void onAdRequestResult(int adStatusCode, String errorMsg);
}
