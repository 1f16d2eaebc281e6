/*
 * Listens to the slide started by SlideAnimator.slideView. On start it makes a GONE view visible
 * so the translation shows. On end it resets the shared idle flag and runs the optional callback.
 */
package vast.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Listener for slide animation of player rect.
 *
 */
final class SlideAnimationListener extends AnimatorListenerAdapter {
    final View view;
    final SlideCallback callback;

    SlideAnimationListener(View view, SlideCallback callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // idle is reset before the callback, so the callback can start another slide.
        SlideAnimator.idle = true;
        if (callback != null) {
            callback.onFinished();
        }
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
