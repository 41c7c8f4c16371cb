/*
 * fromRRule parses a rule with ical4j's Recur and copies its frequency, interval, days and end
 * date into a RepeatEntity; toRRule builds a Recur from those same fields and prints it.
 * FREQUENCIES ties the two directions together: its index is the RepeatEntity frequency type.
 */
package com.belrazo.binder.ui.app;

import android.text.TextUtils;

import com.belrazo.binder.ui.calendar.RepeatEntity;
import com.belrazo.binder.ui.util.AndroidUtils;

import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.WeekDay;
import net.fortuna.ical4j.transform.recurrence.Frequency;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A meet's repeat settings as an iCalendar RRULE and back, through ical4j. Weekly days are the
 * short weekday names that the repeat screen shows, monthly days the days of the month; a meet that
 * never repeats has no rule.
 */
public class IcalRRuleFactory implements IcalFactory, IcalFactory.RRuleProvider {
    /**
     * Index 0 is null because a never-repeating meet has no rule; types 1 to 3 map to daily,
     * weekly and monthly. A new frequency must sit at the index of its type.
     */
    private static final Frequency[] FREQUENCIES = {null, Frequency.DAILY, Frequency.WEEKLY, Frequency.MONTHLY};

    @Override
    public RRuleProvider getProvider() {
        return this;
    }

    @Override
    public RepeatEntity fromRRule(String rrule) {
        RepeatEntity entity = new RepeatEntity(RepeatEntity.FREQUENCY_TYPE_NEVER, RepeatEntity.END_TYPE_NEVER);
        if (TextUtils.isEmpty(rrule)) {
            return entity;
        }
        Recur<Temporal> recur = new Recur<>(rrule);
        // A frequency not in the table, such as yearly, matches no index and leaves the type at
        // never.
        for (int type = 1; type < FREQUENCIES.length; type++) {
            if (FREQUENCIES[type] == recur.getFrequency()) {
                entity.setFreqType(type);
            }
        }
        entity.setInterval(recur.getInterval());
        List<String> days = new ArrayList<>();
        for (WeekDay day : recur.getDayList()) {
            // getCalendarDay gives the java.util.Calendar day number (Sunday 1 to Saturday 7), the
            // same number toRRule passes to getWeekName, so names round-trip; e.g. BYDAY=MO,WE
            // becomes the week names for days 2 and 4.
            days.add(AndroidUtils.getWeekName(WeekDay.getCalendarDay(day)));
        }
        // Month days go into the same list as decimal text, e.g. BYMONTHDAY=1,15 gives "1" and
        // "15".
        for (Integer day : recur.getMonthDayList()) {
            days.add(String.valueOf(day));
        }
        entity.setSelectDays(days);
        if (recur.getUntil() != null) {
            // A UTC time ("...Z") is read back as a local date-time of UTC; a plain date ends with its last
            // millisecond on this device's clock, as the end dates this app sets do.
            Temporal until = recur.getUntil();
            entity.setEndType(RepeatEntity.END_TYPE_ON_DATE);
            entity.setEndDate(Date.from(until instanceof LocalDate ? ((LocalDate) until).atTime(LocalTime.MAX).atZone(ZoneId.systemDefault()).toInstant()
                    : until instanceof LocalDateTime ? ((LocalDateTime) until).toInstant(ZoneOffset.UTC) : Instant.from(until)));
        }
        return entity;
    }

    @Override
    public String toRRule(RepeatEntity repeatEntity) {
        int type = repeatEntity.getFreqType();
        if (type == RepeatEntity.FREQUENCY_TYPE_NEVER) {
            return null;
        }
        Recur.Builder<Temporal> builder = new Recur.Builder<Temporal>().frequency(FREQUENCIES[type])
                .interval(repeatEntity.getInterval());
        List<WeekDay> weekDays = new ArrayList<>();
        List<Integer> monthDays = new ArrayList<>();
        // Each string is read only as the type allows: a number for monthly, a week name for
        // weekly; a daily rule gets no day lists. A monthly entry that is not a number makes
        // Integer.valueOf throw NumberFormatException.
        for (String day : repeatEntity.getSelectDays()) {
            if (type == RepeatEntity.FREQUENCY_TYPE_MONTHLY) {
                monthDays.add(Integer.valueOf(day));
            }
            // A week name that matches none of the seven days is dropped.
            for (int calendarDay = 1; calendarDay <= 7 && type == RepeatEntity.FREQUENCY_TYPE_WEEKLY; calendarDay++) {
                if (day.equals(AndroidUtils.getWeekName(calendarDay))) {
                    weekDays.add(WeekDay.getDay(calendarDay));
                }
            }
        }
        builder.dayList(weekDays).monthDayList(monthDays);
        if (repeatEntity.getEndType() == RepeatEntity.END_TYPE_ON_DATE && repeatEntity.getEndDate() != null) {
            builder.until(repeatEntity.getEndDate().toInstant());
        }
        return builder.build().toString();
    }
}
