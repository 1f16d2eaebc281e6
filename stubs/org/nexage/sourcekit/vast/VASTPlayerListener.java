package org.nexage.sourcekit.vast;

/**
 * Stand-in for the VAST player library's listener, which no registry serves.
 */
public interface VASTPlayerListener {
    void vastReady();

    void vastError(int error);

    void vastDismiss();

    void vastClick();

    void vastStart();

    void vastComplete();
}
