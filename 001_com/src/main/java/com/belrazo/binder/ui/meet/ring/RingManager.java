/*
 * Keeps one process-wide slot for the ringing meet. The notification handler fills it with
 * setMeetBoard and then calls showRing, and the ring screen reads it and clears it. Setting a new
 * meet replaces the old one.
 */
package com.belrazo.binder.ui.meet.ring;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.Navigator;

/**
 * Holds the meet that is ringing and opens the ring screen (Navigator's MEET_RING_ACTIVITY)
 * for it.
 */
public class RingManager {
    private static RingManager instance;

    private UserBinder meetBoard;

    /**
     * The instance is created lazily under the class lock, so concurrent first calls get the same
     * instance.
     */
    public static synchronized RingManager getInstance() {
        if (instance == null) {
            instance = new RingManager();
        }
        return instance;
    }

    private RingManager() {
    }

    public synchronized void setMeetBoard(UserBinder meet) {
        this.meetBoard = meet;
    }

    public synchronized UserBinder getMeetBoard() {
        return meetBoard;
    }

    /**
     * Opens the ring screen for the meet set by setMeetBoard; does nothing without one.
     */
    public void showRing(Context context) {
        if (context == null || getMeetBoard() == null) {
            return;
        }
        Intent i = new Intent(context, Navigator.getActivity(Navigator.MEET_RING_ACTIVITY));
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // SINGLE_TOP keeps a second ring request from stacking another ring screen when one is
        // already on top.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(i);
    }

    /**
     * Called by the ring screen once the user answered or declined.
     */
    public synchronized void clear() {
        meetBoard = null;
    }
}
