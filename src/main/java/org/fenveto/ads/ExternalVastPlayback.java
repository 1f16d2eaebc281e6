package org.fenveto.ads;

/**
 * Handed in by the SDK's caller to play VAST ads on a cast device instead of this one.
 */
public interface ExternalVastPlayback {
    void play(String vastTag, PlayAdListener listener);
}
