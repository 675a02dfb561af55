package tct.datahub.sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates and times as the DataHub tables keep them: days as "yyyy-MM-dd", times to the second as
 * "yyyy-MM-dd-HH:mm:ss", in the device's time zone.
 */
public class TimeUtils {

    protected static final String DAY = "yyyy-MM-dd";
    protected static final String SECOND = "yyyy-MM-dd-HH:mm:ss";

    protected static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /** Start of the given "yyyy-MM-dd" day in epoch milliseconds. */
    public static long stringToTime(String day) {
        try {
            return new SimpleDateFormat(DAY, Locale.US).parse(day).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a day: " + day, e);
        }
    }

    public static String getCurrentDay() {
        return format(DAY, System.currentTimeMillis());
    }

    public static String getCurrentSecond() {
        return format(SECOND, System.currentTimeMillis());
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }
}
