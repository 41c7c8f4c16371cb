/*
 * Holds millisecond unit constants and turns a millisecond duration into a localized string:
 * seconds alone under a minute, otherwise hours and minutes. Two helpers extract the whole hours
 * and the leftover minutes. All arithmetic is integer division, so each part is truncated, not
 * rounded.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;

import com.belrazo.binder.R;

/**
 * Contains duration unit to calculate the duration
 */
public class DurationUtils {

    private DurationUtils(){}

    /**
     * The ONE_* values are milliseconds. SECONDS, MINUTES and HOURS count the smaller unit in the
     * next larger one.
     */
    public static final long ONE_SECOND = 1000;
    public static final long SECONDS = 60;

    public static final long ONE_MINUTE = ONE_SECOND * 60;
    public static final long MINUTES = 60;

    public static final long ONE_HOUR = ONE_MINUTE * 60;
    public static final long HOURS = 24;

    public static final long ONE_DAY = ONE_HOUR * 24;

    public static String format(Context context, long duration) {
        StringBuffer res = new StringBuffer();
        // Under a minute the result is whole seconds only; for example, 45999 ms gives 45 in the
        // _sec string.
        if (duration < ONE_MINUTE) {
            if (duration > 1) {
                res.append(context.getString(R.string._sec, duration / ONE_SECOND));
            } else {
                res.append(context.getString(R.string._sec, duration / ONE_SECOND));
            }
            return res.toString();
        } else if (duration >= ONE_SECOND) {
            long d = duration / ONE_HOUR;
            if (d > 0) {
                // Taking off the whole hours leaves the minutes below as the remainder, not the
                // total.
                duration -= d * ONE_HOUR;
                if (d > 1) {
                    res.append(context.getString(R.string._hrs, d));
                } else {
                    res.append(context.getString(R.string._hr, d));
                }
                res.append(' ');
            }else {
                res.append(context.getString(R.string._hr, 0));
                res.append(' ');
            }

            d = duration / ONE_MINUTE;

            if (d > 0) {
                if (d > 1) {
                    res.append(context.getString(R.string._mins, d));
                } else {
                    res.append(context.getString(R.string._min, d));
                }
            } else {
                res.append(context.getString(R.string._min, 0));
            }
            return res.toString();

        }
        return "";
    }

    /**
     * Whole hours, truncated; a duration under one second gives 0.
     */
    public static int getHour(long duration) {
        long d = 0;
        if (duration >= DurationUtils.ONE_SECOND) {
            d = duration / DurationUtils.ONE_HOUR;
        }
        return (int)d;
    }

    /**
     * Minutes left after the whole hours; for example, 3,900,000 ms gives 5. Under one second
     * gives 0.
     */
    public static int getMinute(long duration) {
        long d = 0;
        if (duration >= DurationUtils.ONE_SECOND) {
            d = duration / DurationUtils.ONE_HOUR;

            if (d > 0) {
                duration -= d * ONE_HOUR;
            }
            d = duration / DurationUtils.ONE_MINUTE;
        }
        return (int)d;
    }

}
