/*
 * Declares what a timeline row needs from its binder: the title, the time shown, the default topic
 * of a meet, and a line about the last feed.
 */
package com.belrazo.binder.ui.timeline;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * The texts and times a timeline row shows for a binder.
 */
public interface TimelineProvider {

    /**
     * The name a row shows for the binder.
     */
    String getTitle(UserBinder binder);

    /** The time the row shows: a meet's start, else the binder's last activity. */
    long getTimestamp(UserBinder binder);

    /** The topic shown for a meet that has no title. */
    String getDefaultMeetTopic(UserBinder binder);

    /** A line describing the binder's last feed. */
    String getLastContent(UserBinder binder);
}
