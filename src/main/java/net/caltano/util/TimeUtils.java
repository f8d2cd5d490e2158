package net.caltano.util;

import java.util.Calendar;
import java.util.Date;

public final class TimeUtils {

    public static boolean isToday(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        return day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Whether less than ms have passed since the time {@code since}; a time of 0 never is.
     */
    public static boolean isWithin(long since, long ms) {
        return since > 0 && since + ms >= System.currentTimeMillis();
    }

    /**
     * Whether ms have passed since the time {@code since}; a time of 0 always is.
     */
    public static boolean isExpired(long since, long ms) {
        return !isWithin(since, ms);
    }
}
