/*
 * The provider converts between RRULE text and a RepeatEntity; the host's factory returns it, and
 * IcalRRuleFactory serves as its own provider.
 */
package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.calendar.RepeatEntity;

/**
 * Set by a host that can read and write iCalendar recurrence rules; without one meets keep the
 * rule they had.
 */
public interface IcalFactory {
    RRuleProvider getProvider();

    /**
     * Converts between an iCalendar RRULE text and the repeat settings of a meet.
     */
    interface RRuleProvider {
        RepeatEntity fromRRule(String rrule);

        String toRRule(RepeatEntity repeatEntity);
    }
}
