package com.jirbo.adcolony;

/**
 * Stand-in for the AdColony SDK's ad (see AdColony): tells whether it was shown.
 */
public class AdColonyAd {
    boolean shown;

    public boolean shown() {
        return shown;
    }
}
