package org.fenveto.ads;

/**
 * Where an ad may play: anywhere, on the device only, or on a cast device.
 */
public enum PlaybackType {
    ALL, LOCAL, CAST;

    /**
     * True when the global type or this one is ALL, or they are equal.
     */
    public boolean filter(PlaybackType global) {
        return global == ALL || this == ALL || this == global;
    }

    public boolean isEqualOrAll(PlaybackType type) {
        return this == type || this == ALL;
    }
}
