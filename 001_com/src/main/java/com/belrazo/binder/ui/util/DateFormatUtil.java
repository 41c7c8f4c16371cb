/*
 * Turns timestamps and dates into locale-aware display strings using Android's DateUtils and
 * DateFormat. The first two methods format with the application context from ApplicationDelegate,
 * and the third uses the caller's context. Each method stands alone and keeps no state.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Convert date/time to specific string format
 */
public class DateFormatUtil {

    private DateFormatUtil(){}

    public static String format(long time) {
        String ret = "";
        // A time on the current day shows only the clock time, with the hour-format flag from
        // AndroidUtils.getSystemHourFormat. Any other day shows a numeric, abbreviated date with
        // the year and no time.
        if (DateUtils.isToday(time)) {
            ret = DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), time, DateUtils.FORMAT_SHOW_TIME |
                    AndroidUtils.getSystemHourFormat(ApplicationDelegate.getInstance().getApplication()) | DateUtils.FORMAT_NUMERIC_DATE);
        } else {
            int flag = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_ABBREV_ALL;
            ret = DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), time, flag);
        }
        return ret;
    }

    public static String formatDateHeader(Date date) {
        if (null == date) {
            return "";
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Shows month and day only; the year is suppressed.
            return DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(),
                    calendar.getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
        }
    }


    public static String getLocalDateTimeString(Context context) {
        SimpleDateFormat sdfTime = new SimpleDateFormat(":ss");

        java.text.DateFormat dateDF =
                android.text.format.DateFormat.getMediumDateFormat(context);

        java.text.DateFormat timeDF =
                android.text.format.DateFormat.getTimeFormat(context);

        Date date = new Date(System.currentTimeMillis());
        // Default result: the localized time followed by ':ss'. It is kept when the time format is
        // not a SimpleDateFormat.
        String strTime = timeDF.format(date) + sdfTime.format(date);
        if (timeDF instanceof SimpleDateFormat) {
            // The pattern is changed on a clone, so timeDF itself stays as Android returned it.
            SimpleDateFormat timeSecDF = (SimpleDateFormat) timeDF.clone();
            // Puts ':ss' right after the first 'mm', so a pattern 'h:mm a' becomes 'h:mm:ss a' and
            // the seconds sit before any AM/PM marker.
            timeSecDF.applyPattern(timeSecDF.toPattern().replaceFirst("mm", "mm" + sdfTime.toPattern()));
            strTime = timeSecDF.format(date);
        }
        String strDateTime = dateDF.format(date) + " " + strTime;

        return strDateTime;
    }

}
