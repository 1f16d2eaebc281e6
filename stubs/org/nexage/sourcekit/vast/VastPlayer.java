package org.nexage.sourcekit.vast;

/**
 * Stand-in for the VAST player library, which no registry serves: it only holds the listener of
 * the ad that is playing, which the video activity reports to.
 */
public class VastPlayer {
    public static VASTPlayerListener listener;
}
