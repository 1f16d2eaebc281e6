package org.fenveto.extra;

/**
 * Set when this end reason occurred; SessionEndTask reads and clears it.
 */
public class NCR {
    public static boolean triggered;
}
