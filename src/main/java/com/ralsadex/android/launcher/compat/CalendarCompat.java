package com.ralsadex.android.launcher.compat;

import java.util.Calendar;
import java.util.Date;

/**
 * A calendar in the default time zone and locale, with the time-of-day helper that the parts use.
 */
public class CalendarCompat {
    private final Calendar mCalendar;

    private CalendarCompat() {
        mCalendar = Calendar.getInstance();
    }

    /** A new calendar set to now; each call gives its own instance. */
    public static CalendarCompat getInstance() {
        return new CalendarCompat();
    }

    public void setTimeInMillis(long millis) {
        mCalendar.setTimeInMillis(millis);
    }

    public long getTimeInMillis() {
        return mCalendar.getTimeInMillis();
    }

    public void setTime(Date date) {
        mCalendar.setTime(date);
    }

    public Date getTime() {
        return mCalendar.getTime();
    }

    public int get(int field) {
        return mCalendar.get(field);
    }

    /** Milliseconds since the local midnight of the set time. */
    public long getMilliSecondsInDay() {
        return ((mCalendar.get(Calendar.HOUR_OF_DAY) * 60L + mCalendar.get(Calendar.MINUTE)) * 60L
                + mCalendar.get(Calendar.SECOND)) * 1000L + mCalendar.get(Calendar.MILLISECOND);
    }
}
