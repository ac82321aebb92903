/*
 * Formats epoch-millisecond timestamps and durations as display text, and parses compact yyyyMMdd
 * dates, using shared SimpleDateFormat instances in the default locale and time zone.
 * Today/yesterday labels and duration text come from string resources through App.appContext.
 * Durations are split by removing whole days, then hours, then minutes from the remaining
 * milliseconds.
 */
package com.norvano.czyp.util;

import android.text.format.DateUtils;

import com.norvano.czyp.App;
import com.norvano.czyp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * <p>Description: 日期时间工具类</p>
 */
public class DateTimeUtils {

    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static final SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
    public static final SimpleDateFormat chineseMonthDayFormat = new SimpleDateFormat("MM月dd日", Locale.getDefault());
    public static final SimpleDateFormat slashDateFormat = new SimpleDateFormat("yyyy/M/d", Locale.getDefault());
    public static final SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());
    public static final SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    public static final SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public static String format(long date, SimpleDateFormat format) {
        return format.format(new Date(date));
    }

    public static String formatDateTime(long date) {
        return format(date, dateTimeFormat);
    }

    /**
     * Tests for today first, then for yesterday by calendar date, and otherwise falls back to
     * yyyy-MM-dd. A timestamp from 23:59 last night gives the yesterday string.
     */
    public static String formatRelativeDay(long date) {
        if (DateUtils.isToday(date)) {
            return App.appContext.getString(R.string.today);
        } else if (isYesterday(date)) {
            return App.appContext.getString(R.string.yesterday);
        } else {
            return formatDate(date);
        }
    }

    public static String formatMonthDayTime(long date) {
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日HH:mm:ss", Locale.getDefault());
        return format(date, format);
    }

    public static String formatDate(long date) {
        return format(date, dateFormat);
    }

    /**
     * Moves the current local time back one calendar day and compares dates, so any moment of the
     * previous day matches, however many hours ago it was.
     */
    private static boolean isYesterday(long date) {
        Calendar cal = new GregorianCalendar();
        cal.add(Calendar.DATE, -1);
        return isSameDay(cal.getTimeInMillis(), date);
    }

    /**
     * Compares year, month and day of month in the default time zone, so two instants 1 ms apart
     * across local midnight count as different days.
     */
    public static boolean isSameDay(long date1, long date2) {
        Calendar cal1 = new GregorianCalendar();
        cal1.setTimeInMillis(date1);
        Calendar cal2 = new GregorianCalendar();
        cal2.setTimeInMillis(date2);
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Worked example: 90,061,000 ms is 1 day (86,400,000), leaving 3,661,000, which is 1 hour,
     * leaving 61,000, which is 1 minute. The leftover seconds are dropped.
     */
    public static String formatDurationDaysHours(long duration) {
        int days = toDays(duration);
        duration -= days * (24 * 3600 * 1000L);
        int hours = toHours(duration);
        duration -= hours * 3600 * 1000L;
        int minutes = toMinutes(duration);
        return App.appContext.getString(R.string.days, days, hours, minutes);
    }

    /**
     * Same steps plus seconds: the 90,061,000 ms example has 1,000 ms left after the minutes,
     * giving 1 second. Milliseconds are truncated.
     */
    public static String formatDurationWithSeconds(long duration) {
        int days = toDays(duration);
        duration -= days * (24 * 3600 * 1000L);
        int hours = toHours(duration);
        duration -= hours * 3600 * 1000L;
        int minutes = toMinutes(duration);
        duration -= minutes * 60 * 1000L;
        int seconds = (int) (duration / 1000);
        return App.appContext.getString(R.string.days_sec, days, hours, minutes, seconds);
    }

    /**
     * These divide the whole duration rather than taking a remainder, so callers subtract each
     * larger unit first.
     */
    public static int toDays(long duration) {
        return (int) (duration / (24 * 3600 * 1000L));
    }

    public static int toMinutes(long duration) {
        return (int) (duration / (1000 * 60));
    }

    public static int toHours(long duration) {
        return (int) (duration / (1000 * 3600));
    }

    /**
     * Returns 0 when the text does not parse as yyyyMMdd. Otherwise it returns local midnight of
     * that date in milliseconds.
     */
    public static long parseCompactDate(String date) {
        long time = 0;
        try {
            time = compactDateFormat.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }
}
