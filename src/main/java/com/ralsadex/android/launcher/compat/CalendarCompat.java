package com.ralsadex.android.launcher.compat;

import java.util.GregorianCalendar;

/**
 * A calendar in the default time zone that also tells the time of day in milliseconds.
 */
public class CalendarCompat extends GregorianCalendar {

    public static CalendarCompat getInstance() {
        return new CalendarCompat();
    }

    /** Milliseconds since the local midnight of the day that the calendar is set to. */
    public long getMilliSecondsInDay() {
        return ((get(HOUR_OF_DAY) * 60L + get(MINUTE)) * 60L + get(SECOND)) * 1000L + get(MILLISECOND);
    }
}
