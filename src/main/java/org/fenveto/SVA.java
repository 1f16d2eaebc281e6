/*
 * Subclass of VastVideoActivity that adds no members.
 */
package org.fenveto;

import vast.player.VastVideoActivity;

public class SVA extends VastVideoActivity {
}
