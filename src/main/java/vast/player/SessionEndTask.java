/*
 * Sends event 101, then ends the session through VastUtils.endSession with an end code chosen from
 * three static flags, and clears all three flags.
 */
package vast.player;

import android.content.Context;

import org.fenveto.events.Event;
import org.fenveto.extra.AR;
import org.fenveto.extra.NCR;
import org.fenveto.extra.PCR;

/**
 * Session end runnable class.
 *
 */
final class SessionEndTask implements Runnable {
    final PlayerHost host;
    final Context context;

    SessionEndTask(PlayerHost host, Context context) {
        this.host = host;
        this.context = context;
    }

    @Override
    public final void run() {
        new Event().sendEvent(101, null, null, null, context);
        // The flags are checked in fixed order and the first one set wins: PCR gives 3, NCR gives
        // 4 and AR gives 5; with none set the code is 2.
        if (PCR.triggered) {
            VastUtils.endSession(context, true, 3);
        } else if (NCR.triggered) {
            VastUtils.endSession(context, true, 4);
        } else if (AR.triggered) {
            VastUtils.endSession(context, true, 5);
        } else {
            VastUtils.endSession(context, true, 2);
        }
        // Clearing after use means the next session ends with code 2 unless a flag is set again.
        PCR.triggered = false;
        NCR.triggered = false;
        AR.triggered = false;
    }
}
