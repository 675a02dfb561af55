package tct.datahub.sdk.gpupload.utils;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's TimeUtils with what the upload side adds: days around today, "HH:mm" times and their
 * comparison. Days and times compare as text, which orders them as the calendar does.
 */
public class TimeUtils extends tct.datahub.sdk.utils.TimeUtils {

    private static final String HOUR_MINUTE = "HH:mm";

    public static String getYesterday() {
        return getCurrentDayAfterOrBefore(-1);
    }

    /** The day that lies the given number of days after (or, when negative, before) today. */
    public static String getCurrentDayAfterOrBefore(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return format(DAY, calendar.getTimeInMillis());
    }

    public static String getCurrentHourAndMinuteTime() {
        return getCurrentHourAndMinuteTime(System.currentTimeMillis());
    }

    public static String getCurrentHourAndMinuteTime(long millis) {
        return format(HOUR_MINUTE, millis);
    }

    public static String getCurrentSecondTime() {
        return getCurrentSecond();
    }

    /** The day of a time kept to the second ("yyyy-MM-dd-HH:mm:ss"). */
    public static String convertSecTimeToDate(String secondTime) {
        return secondTime == null || secondTime.length() < DAY.length()
                ? secondTime : secondTime.substring(0, DAY.length());
    }

    /** 1 when the first day is later, 0 when both are the same day, -1 otherwise. */
    public static int compareDate(String first, String second) {
        return compare(first, second);
    }

    /** 1 when the first "HH:mm" time is later, 0 when equal, -1 otherwise. */
    public static int compareTime(String first, String second) {
        return compare(first, second);
    }

    private static int compare(String first, String second) {
        return Integer.signum((first == null ? "" : first).compareTo(second == null ? "" : second));
    }

    /** The time that occurs most often in the list; the earliest listed one on a tie. */
    public static String calWhichTimeFrequent(List<String> times) {
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        String frequent = null;
        for (String time : times) {
            Integer count = counts.get(time);
            counts.put(time, count == null ? 1 : count + 1);
        }
        for (String time : counts.keySet()) {
            if (frequent == null || counts.get(time) > counts.get(frequent)) {
                frequent = time;
            }
        }
        return frequent;
    }
}
