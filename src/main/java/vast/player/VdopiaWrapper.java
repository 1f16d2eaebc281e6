package vast.player;

import android.content.Context;

/**
 * Vdopia serves VAST tags, so its ads are VAST ads.
 */
public class VdopiaWrapper extends VastWrapper {
    public VdopiaWrapper(Context context) {
        super(context);
    }
}
