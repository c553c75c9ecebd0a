/*
 * Helpers returning epoch milliseconds for the current moment shifted back by a day, seven days or
 * a month, using the default time zone and calendar.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间辅助函数集合
 */
public final class DateUtils {
    public static final DateUtils INSTANCE = new DateUtils();

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static Date date = new Date();

    private DateUtils() {
    }

    public final long getYesterdayMillis() {
        Calendar lastDate = Calendar.getInstance();
        lastDate.add(Calendar.DAY_OF_YEAR, -1);
        return lastDate.getTimeInMillis();
    }

    public final long getMonthAgoMillis() {
        Calendar lastDate = Calendar.getInstance();
        // Calendar clamps to the shorter month, so the 31st minus one month lands on the previous
        // month's last day.
        lastDate.add(Calendar.MONTH, -1);
        return lastDate.getTimeInMillis();
    }

    /**
     * 7天前
     */
    public final long getWeekAgoMillis() {
        Calendar lastDate = Calendar.getInstance();
        lastDate.add(Calendar.DAY_OF_YEAR, -7);
        return lastDate.getTimeInMillis();
    }
}
