/*
 * Slides a view up or down with a fixed 250 ms animation and ties its visibility to the slide. A
 * view is made visible before a slide in, and hidden only after a slide out ends.
 */
package com.belrazo.binder.ui.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Small view animations.
 */
public class AnimationHelper {
    private static final long DURATION = 250;

    /**
     * Slides the view vertically to translationY. A view being shown is made visible first; a
     * view being hidden gets the final visibility when the slide ends.
     */
    public static void translateY(final View view, float translationY, final int visibility) {
        // A null view is ignored.
        if (view == null) {
            return;
        }
        // Stops a slide still running on the view before this one starts.
        view.animate().cancel();
        if (visibility == View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        view.animate().translationY(translationY).setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Runs for every visibility, so a view being shown is set VISIBLE again at
                        // the end.
                        view.setVisibility(visibility);
                    }
                }).start();
    }
}
