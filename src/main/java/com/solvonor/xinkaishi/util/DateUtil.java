package com.solvonor.xinkaishi.util;

import android.content.Context;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.app.KaishiApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Days are local calendar days; "reset to day" means midnight of that day.
 *
 * Pregnancy dates count from the start date, 280 days before the user's due date
 * (Global.getMe().getUserInfo().getDueDate()): the start day is pregnancy day 0 and the first day
 * of gestational week 1.
 */
public class DateUtil {

    /**
     * This is the nominal length of a day. A local day across a daylight-saving change is an hour
     * shorter or longer, which is why day counts below are rounded.
     */
    public static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static final int PREGNANCY_DAYS = 280;

    // ---------------------------------------------------------------- days

    public static long resetToDay(long time) {
        return resetToDay(toCalendar(time)).getTimeInMillis();
    }

    /**
     * Midnight of a day given as text: "yyyyMMdd", "yyyy-MM-dd", "yyyy/MM/dd" or epoch
     * milliseconds; 0 when the text is none of these.
     */
    public static long resetToDay(String date) {
        if (date == null) return 0;
        String text = date.trim();
        // A digit-only string that is not exactly 8 digits long is read as epoch milliseconds.
        // Exactly 8 digits always goes to the yyyyMMdd pattern.
        if (text.matches("[0-9]+") && text.length() != 8) {
            return resetToDay(Long.parseLong(text));
        }
        String[] patterns = {"yyyyMMdd", "yyyy-MM-dd", "yyyy/MM/dd"};
        for (String pattern : patterns) {
            // A new SimpleDateFormat is made on every call because the class is not thread-safe.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Non-lenient, so a month of 13 or a day of 32 fails instead of rolling over into the
            // next month.
            format.setLenient(false);
            try {
                return resetToDay(format.parse(text).getTime());
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        return 0;
    }

    /**
     * Sets the calendar itself to midnight of its day and returns it.
     */
    public static Calendar resetToDay(Calendar calendar) {
        // Changes the calendar passed in. A caller that still needs the original time must pass a
        // copy.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static Calendar toCalendar(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    /**
     * Whole calendar days from the first day to the second (negative when the second is earlier).
     * Rounded, so a daylight-saving day still counts as one.
     */
    public static long getTrueDaysBetween(long from, long to) {
        // Rounding absorbs daylight saving. A 23-hour day gives 23/24 ≈ 0.96, which rounds to 1.
        return Math.round((resetToDay(to) - resetToDay(from)) / (double) DAY_MILLIS);
    }

    /**
     * Calendar days between the two, whichever comes first.
     */
    public static int getDaysBetween(long first, long second) {
        return (int) Math.abs(getTrueDaysBetween(first, second));
    }

    /**
     * Whole weeks between the two, whichever comes first.
     */
    public static int getWeeksBetween(long first, long second) {
        // Integer division drops the remainder: 13 days is 1 week.
        return getDaysBetween(first, second) / 7;
    }

    public static boolean isToday(long time) {
        return resetToDay(time) == resetToDay(System.currentTimeMillis());
    }

    public static boolean isFutureDay(long time) {
        return resetToDay(time) > resetToDay(System.currentTimeMillis());
    }

    /**
     * Midnight at the start of tomorrow.
     */
    public static long getTomorrow() {
        Calendar calendar = resetToDay(Calendar.getInstance());
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * The day as the number yyyyMMdd, so days compare as numbers.
     */
    public static int getTodayNumber(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return dayNumber(calendar);
    }

    public static int getTomorrowNumber(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return dayNumber(calendar);
    }

    public static int getYesterdayNumber(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return dayNumber(calendar);
    }

    private static int dayNumber(Calendar calendar) {
        // Calendar.MONTH is 0-based, hence the +1. Month 12, day 31 gives a number ending in 1231.
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Monday 00:00:00.000 of the week of the time.
     */
    public static Date getFirstDayOfWeek(long time) {
        Calendar calendar = resetToDay(toCalendar(time));
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so this is the number of days since
        // Monday. Monday 2 gives 0, Sunday 1 gives 6 and Saturday 7 gives 5. It does not depend on
        // the locale's first day of the week.
        int fromMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -fromMonday);
        return calendar.getTime();
    }

    /**
     * Sunday 23:59:59.999 of the week of the time.
     */
    public static Date getLastDayOfWeek(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getFirstDayOfWeek(time));
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        // One millisecond before the next Monday's midnight.
        return new Date(calendar.getTimeInMillis() - 1);
    }

    /**
     * The first day (00:00) of the month monthOffset months from the time's month.
     */
    public static Date getTargetMonthFirstDay(long time, int monthOffset) {
        Calendar calendar = resetToDay(toCalendar(time));
        // The day is set to 1 before the months are added. Otherwise the 31st moved into a shorter
        // month would clamp and could skip that month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, monthOffset);
        return calendar.getTime();
    }

    /**
     * The last moment (23:59:59.999) of the month monthOffset months from the time's month.
     */
    public static Date getTargetMonthEndDay(long time, int monthOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getTargetMonthFirstDay(time, monthOffset));
        calendar.add(Calendar.MONTH, 1);
        return new Date(calendar.getTimeInMillis() - 1);
    }

    // ---------------------------------------------------------------- pregnancy and age

    /**
     * Midnight of the pregnancy's first day: 280 days before the due date.
     */
    public static long getStartDate() {
        // With no user info the due date is 0, so the start falls 280 days before the local day of
        // epoch 0.
        long dueDate = Global.getMe().getUserInfo() == null ? 0 : Global.getMe().getUserInfo().getDueDate();
        Calendar calendar = resetToDay(toCalendar(dueDate));
        calendar.add(Calendar.DAY_OF_MONTH, -PREGNANCY_DAYS);
        return calendar.getTimeInMillis();
    }

    /**
     * Days since the pregnancy's first day (0 on that day).
     */
    public static int getPregnancyDays(long time) {
        return (int) getTrueDaysBetween(getStartDate(), time);
    }

    /**
     * Gestational week of the time, counted from 1; the weeks before the start count as week 1.
     */
    public static int getGestationalAge(long time) {
        // Negative days before the start are clamped to 0 and so give week 1. Day 6 is week 1 and
        // day 7 is week 2.
        return Math.max(0, getPregnancyDays(time)) / 7 + 1;
    }

    /**
     * Midnight of the first day of the current gestational week.
     */
    public static long getStartTimeForCurrentGestationalWeek() {
        Calendar calendar = toCalendar(getStartDate());
        // On pregnancy day 17, which is week 3, this is the start plus 14 days. The start is
        // already at midnight, and adding calendar days keeps it there across daylight saving.
        calendar.add(Calendar.DAY_OF_MONTH, (getGestationalAge(System.currentTimeMillis()) - 1) * 7);
        return calendar.getTimeInMillis();
    }

    /**
     * Full years from the birth date until today.
     */
    public static int getAge(long birthDate) {
        Calendar birth = toCalendar(birthDate);
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // If this year's birthday has not come yet, one year is taken off. The result is clamped
        // at 0 for a future birth date.
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return Math.max(0, age);
    }

    /**
     * A baby's age for a list: "1岁2个月", "3个月" or "12天"; an unborn baby (future date) gives
     * its due date.
     */
    public static String formatAge(long birthDate) {
        Context context = KaishiApp.context;
        if (isFutureDay(birthDate)) {
            return context.getString(R.string.core_age_due, getFormatDate(birthDate, "yyyy-MM-dd"));
        }
        Calendar birth = resetToDay(toCalendar(birthDate));
        Calendar today = resetToDay(Calendar.getInstance());
        int months = (today.get(Calendar.YEAR) - birth.get(Calendar.YEAR)) * 12
                + today.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        // A month counts only once its day of the month has been reached.
        if (today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        // Under one full month the age is shown in days.
        if (months <= 0) {
            return context.getString(R.string.core_age_days, getDaysBetween(birthDate, today.getTimeInMillis()));
        }
        if (months < 12) {
            return context.getString(R.string.core_age_months, months);
        }
        if (months % 12 == 0) {
            return context.getString(R.string.core_age_years, months / 12);
        }
        return context.getString(R.string.core_age_years_months, months / 12, months % 12);
    }

    // ---------------------------------------------------------------- formatting

    public static String getFormatDate(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static String getFormatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * The date string re-written from one pattern into another; an unparsable string is returned
     * as it is.
     */
    public static String reFormatDate(String date, String fromPattern, String toPattern) {
        try {
            Date parsed = new SimpleDateFormat(fromPattern, Locale.getDefault()).parse(date);
            return new SimpleDateFormat(toPattern, Locale.getDefault()).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    public static String formatYearMonthDay(Context context, long time) {
        Calendar calendar = toCalendar(time);
        return formatYearMonthDay(context, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * month is 1 to 12.
     */
    public static String formatYearMonthDay(Context context, int year, int month, int day) {
        return context.getString(R.string.core_format_year_month_day, year, month, day);
    }

    /**
     * How long ago, for posts and comments: "刚刚", "5分钟前", "3小时前", "昨天 08:30", then the date.
     */
    public static String formatTime(Context context, long time) {
        long now = System.currentTimeMillis();
        long diff = now - time;
        // A future time gives a negative diff, so it also shows as "just now".
        if (diff < 60 * 1000L) {
            return context.getString(R.string.core_time_just_now);
        }
        if (diff < 60 * 60 * 1000L) {
            return context.getString(R.string.core_time_minutes_ago, (int) (diff / (60 * 1000L)));
        }
        // Past one hour, calendar days decide. The same day shows hours, and the day before shows
        // "yesterday" with the time.
        long days = getTrueDaysBetween(time, now);
        if (days == 0) {
            return context.getString(R.string.core_time_hours_ago, (int) (diff / (60 * 60 * 1000L)));
        }
        if (days == 1) {
            return context.getString(R.string.core_time_yesterday, getFormatDate(time, "HH:mm"));
        }
        if (toCalendar(time).get(Calendar.YEAR) == toCalendar(now).get(Calendar.YEAR)) {
            return getFormatDate(time, "MM-dd");
        }
        return getFormatDate(time, "yyyy-MM-dd");
    }

    /**
     * The weekday name ("周三") of the day dayOffset days after the time.
     */
    public static String getDayDesc(Context context, long time, int dayOffset) {
        Calendar calendar = toCalendar(time);
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        String[] names = context.getResources().getStringArray(R.array.core_week_day_names);
        // Sunday gives index 0, so the array must start at Sunday and hold seven names.
        return names[calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
    }

    /**
     * Seconds as "HH:mm:ss".
     */
    public static String transformTime(int seconds) {
        // Hours are not wrapped at 24: 90061 seconds gives "25:01:01".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /** Whole hours of a number of minutes. */
    public static int getHour(int minutes) {
        return minutes / 60;
    }

    /** Minutes left over after the whole hours. */
    public static int getMinute(int minutes) {
        return minutes % 60;
    }

    public static String getHourString(int minutes) {
        return String.valueOf(getHour(minutes));
    }

    public static String getMinuteSting(int minutes) {
        return String.valueOf(getMinute(minutes));
    }
}
