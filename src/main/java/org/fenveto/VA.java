/*
 * Subclass of VastAdActivity that adds no members.
 */
package org.fenveto;

import vast.player.VastAdActivity;

public class VA extends VastAdActivity {
}
