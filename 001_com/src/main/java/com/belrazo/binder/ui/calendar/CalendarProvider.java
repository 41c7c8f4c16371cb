package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.BinderObject;

/**
 * Texts the calendar's meet rows show.
 */
public interface CalendarProvider {

    /** The name of the meet's host (its binder's owner), or an empty string. */
    String getUserName(BinderObject binder);
}
