/*
 * Static date helpers for laying out a month grid: the first day of a month, its weekday offset
 * with Sunday as 0, and whether a date's month is the current or a later one according to
 * DateUtils.
 */
package com.ba.baselibrary.widget.calendar;

import com.ba.baselibrary.utils.DateUtils;
import com.ba.baselibrary.utils.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日历工具
 */
public class CalendarUtils {

    /**
     * Builds a zero-padded string such as year-03-01 and parses it with the default locale and
     * time zone; a ParseException is logged and null is returned.
     */
    public static Date firstDayOfMonth(int year, int month) {
        String dateStr = year + "-";
        if (month > 9) {
            dateStr += month + "-01";
        } else {
            dateStr += "0" + month + "-01";
        }
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd").parse(dateStr);
        } catch (ParseException e) {
            LogUtils.i("DateUtil", e.getMessage());
        }
        return date;
    }

    public static int getFirstWeekOffset(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        Date date = firstDayOfMonth(year, month);
        calendar.setTime(date);
        // Sunday gives 0 and Saturday 6, which is the number of empty cells before day 1 in a
        // Sunday-first row.
        int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (week < 0) {
            week = 0;
        }
        return week;
    }

    public static boolean isFutureMonth(CalendarDate calendarDate) {
        if (calendarDate.year > DateUtils.getYear()) {
            return true;
        } else if (calendarDate.year == DateUtils.getYear() && calendarDate.month > DateUtils.getMonth()) {
            return true;
        }
        return false;
    }

    public static boolean isCurrentMonth(CalendarDate calendarDate) {
        if (calendarDate.year == DateUtils.getYear() && calendarDate.month == DateUtils.getMonth()) {
            return true;
        }
        return false;
    }
}
