/*
 * Builds a two-part flip for a ViewAnimator. flipTransition makes an out animation that turns the
 * current child from 0 to plus or minus 90 degrees over the first half of the duration. It makes
 * an in animation that turns the incoming child from the opposite angle back to 0, starting half a
 * duration later. Both are installed on the animator just before it switches children, so the
 * switch plays them.
 */
package com.belrazo.binder.ui.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ViewAnimator;

/**
 * Card-flip transitions between the children of a ViewAnimator (such as a ViewFlipper): the shown
 * child turns edge-on around its vertical axis during the first half, then the next child turns
 * in from edge-on during the second half.
 */
public final class AnimationFactory {

    public enum FlipDirection {
        /** Turns left to right and shows the next child. */
        LEFT_RIGHT,
        /** Turns right to left and shows the previous child. */
        RIGHT_LEFT;

        float outDegrees() {
            // LEFT_RIGHT turns out to +90 and RIGHT_LEFT to -90. The incoming child starts at the
            // negated angle, so it seems to carry on the same turn.
            return this == LEFT_RIGHT ? 90f : -90f;
        }
    }

    private AnimationFactory() {
    }

    /**
     * Flips to the next (LEFT_RIGHT) or previous (RIGHT_LEFT) child after startOffset ms, taking
     * duration ms in all.
     */
    public static void flipTransition(ViewAnimator viewAnimator, FlipDirection direction,
            long startOffset, long duration) {
        // For example, a duration of 500 gives a half of 250, and the in animation runs 500 - 250
        // = 250 ms starting at startOffset + 250. For an odd duration such as 501, the second part
        // takes the extra millisecond (250, then 251).
        long half = duration / 2;
        Animation out = new FlipAnimation(0f, direction.outDegrees());
        out.setDuration(half);
        out.setStartOffset(startOffset);
        // Accelerating out and decelerating in makes the turn fastest at the edge-on moment, where
        // the children swap.
        out.setInterpolator(new AccelerateInterpolator());

        Animation in = new FlipAnimation(-direction.outDegrees(), 0f);
        in.setDuration(duration - half);
        in.setStartOffset(startOffset + half);
        in.setInterpolator(new DecelerateInterpolator());

        viewAnimator.setOutAnimation(out);
        viewAnimator.setInAnimation(in);
        if (direction == FlipDirection.LEFT_RIGHT) {
            viewAnimator.showNext();
        } else {
            viewAnimator.showPrevious();
        }
    }

    /**
     * Turns a view around its vertical center line from one angle to another.
     */
    private static class FlipAnimation extends Animation {
        private final float fromDegrees;
        private final float toDegrees;
        private final Camera camera = new Camera();
        private float centerX;
        private float centerY;

        FlipAnimation(float fromDegrees, float toDegrees) {
            this.fromDegrees = fromDegrees;
            this.toDegrees = toDegrees;
            setFillAfter(false);
            // Filling before holds the start angle during the start offset, so the incoming child
            // stays edge-on rather than flat until its half begins.
            setFillBefore(true);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // The centre is taken from the view's own size at initialization and used to turn it
            // about its middle.
            centerX = width / 2f;
            centerY = height / 2f;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
            Matrix matrix = t.getMatrix();
            camera.save();
            camera.rotateY(degrees);
            camera.getMatrix(matrix);
            camera.restore();
            // Camera rotates about the origin, so the matrix first moves the view's centre to the
            // origin and then moves it back; without this the view would turn about its left edge.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }
}
