/*
 * Receives swipe gestures, using the direction values DIRECTION_LEFT (0) and DIRECTION_RIGHT (1).
 */
package com.belrazo.binder.sdk;

public interface OnSwipeActionListener {
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    public void onSwipe(int direction);
}
