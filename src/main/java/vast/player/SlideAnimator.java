package vast.player;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * Class for slide animation of player rect.
 *
 */
public final class SlideAnimator {
    public static boolean idle = true;
    static int offsetPx = 400;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static void slideView(final View view, int currentHeight,
                                 final SlideCallback callback) {
        // idle is false while a slide runs; the listener sets it back to true on end.
        idle = false;
        // Moves the view down by currentHeight pixels over 500 ms.
        view.animate().translationY(currentHeight).setDuration(500).setListener(
                new SlideAnimationListener(view, callback));
    }
}
