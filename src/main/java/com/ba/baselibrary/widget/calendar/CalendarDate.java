/*
 * Value object for one day: it keeps a java.util.Calendar and copies year, month (1-12), day and
 * weekday out of it in initCalendar, which every constructor calls after setting the Calendar. The
 * static helpers derive neighbouring months and weeks by building new instances. Month steps clamp
 * the day through checkDayOfMonth. Week steps hand an out-of-range day to the constructor and let
 * the lenient Calendar roll it into the adjacent month.
 */
package com.ba.baselibrary.widget.calendar;

import com.ba.baselibrary.utils.DateUtils;
import com.ba.baselibrary.utils.LogUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * Calendar custom module entities.
 */
public class CalendarDate implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The int fields are copies taken from this Calendar; the setters change only those copies,
     * and setCalendar does not refresh them.
     */
    Calendar calendar;
    /**
     * 年
     */
    public int year;
    /**
     * 月
     */
    public int month;
    /**
     * 日
     */
    public int day;

    /**
     * 周星期 在周日历才有用
     */
    public int week;

    public static final String TAG = "CalendarDate";

    /**
     * 指定年-月-日 实例化一个日历类
     *
     * @param year
     * @param month  (1-12)
     * @param day    (1-31)
     */
    public CalendarDate(int year, int month, int day) {
        // Only one year of overflow is folded: 13 becomes January of the next year and 0 becomes
        // December of the previous one. The day is left to Calendar, so day 0 or below rolls back
        // into the prior month.
        if (month > 12) {
            month = 1;
            year += 1;
        } else if (month < 1) {
            month = 12;
            year -= 1;
        }
        calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day);
        initCalendar();
    }

    /**
     * Day 1 is set first so an oversized day cannot roll the month forward before getActualMaximum
     * is read; day 31 for month 4 comes back as 30.
     */
    public static int checkDayOfMonth(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month-1, 1);
        LogUtils.e(TAG, year+"-"+month+"-"+day+","+calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        if (day > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        return day;
    }

    /**
     * January steps back to December of the year before; clamping means day 31 of month 3 yields
     * the last day of month 2 instead of rolling into month 3.
     */
    public static CalendarDate getLastMonth(CalendarDate date) {
        int year = date.year;
        int month = date.month;
        int day = date.day;
        if (month == 1) {
            year -= 1;
            month = 12;
        } else{
            month -= 1;
        }

        int dayOfMonth = checkDayOfMonth(year, month, day);

        return new CalendarDate(year, month, dayOfMonth);
    }

    /**
     * 获取上month月
     *
     * @param date
     * @param month
     * @return
     */
    public static CalendarDate getLastMonth(CalendarDate date, int month) {
        int year = date.year;
        int yearNew = year;
        int monthOld = date.month;
        int monthNew = monthOld;
        int day = date.day;

        // Example: from month 2 going back 3, 2 is not above 3, so a year is borrowed: month 2 +
        // 12 - 3 = 11, year - 1.
        if (monthOld > (month % 12)) {
            monthNew = monthOld - (month % 12);
            yearNew = year - (month / 12);
        } else {     //需要借一年
            monthNew = monthOld + 12 - (month % 12);
            yearNew = year - (month / 12 + 1);
        }

        int dayOfMonth = checkDayOfMonth(yearNew, monthNew, day);

        return new CalendarDate(yearNew, monthNew, dayOfMonth);
    }

    public static CalendarDate getNextMonth(CalendarDate date) {
        int year = date.year;
        int month = date.month;
        int day = date.day;
        if (month == 12) {
            year += 1;
            month = 1;
        } else{
            month += 1;
        }

        int dayOfMonth = checkDayOfMonth(year, month, day);
        return new CalendarDate(year, month, dayOfMonth);
    }

    /**
     * 获取下month月
     *
     * @param date
     * @param month
     * @return
     */
    public static CalendarDate getNextMonth(CalendarDate date, int month) {
        int year = date.year;
        int monthOld = date.month;
        int day = date.day;
        // Example: month 10 plus 2 gives 12 % 12 = 0 and year + 1; the constructor then folds
        // month 0 back to month 12 of the original year.
        int monthNew = (monthOld + month) % 12;
        int yearNew = year + (monthOld + month) / 12;

        int dayOfMonth = checkDayOfMonth(yearNew, monthNew, day);
        return new CalendarDate(yearNew, monthNew, dayOfMonth);
    }

    public static CalendarDate getLastWeek(CalendarDate date) {
        return getLastWeek(date, 1);
    }

    /**
     * 获取上week周
     *
     * @param date
     * @param week
     * @return
     */
    public static CalendarDate getLastWeek(CalendarDate date, int week) {
        int year = date.year;
        int month = date.month;
        int day = date.day;
        // Day may go below 1: day 3 of month 3 minus 7 is day -4, which the lenient Calendar
        // resolves to day 24 of month 2 in a non-leap year.
        return new CalendarDate(year, month, day - 7*week);
    }

    public static CalendarDate getNextWeek(CalendarDate date) {
        return getNextWeek(date, 1);
    }

    /**
     * 获取下week周
     *
     * @param date
     * @param week
     * @return
     */
    public static CalendarDate getNextWeek(CalendarDate date, int week) {
        int year = date.year;
        int month = date.month;
        int day = date.day;
        return new CalendarDate(year, month, day + 7*week);
    }

    public static CalendarDate modifiDayForObject(CalendarDate date, int day) {
        return new CalendarDate(date.year, date.month, day);
    }

    /**
     * 格里高利历日历类实例化
     */
    public CalendarDate() {
        calendar = Calendar.getInstance();
        initCalendar();
    }

    public CalendarDate(String dateString) {
        calendar = DateUtils.getCalendar(dateString, "yyyy-MM-dd");
        initCalendar();
    }

    public CalendarDate(Date date) {
        calendar = Calendar.getInstance();
        calendar.setTime(date);
        initCalendar();
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public String getMonthStr() {
        return month + "";
    }

    public String getMonthStr0() {
        if (month < 10) {
            return "0" + month;
        } else {
            return month + "";
        }
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void initCalendar() {
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH) + 1;
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so week is 0 to 6 with Sunday as
        // 0.
        this.week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    @Override
    public String toString() {
        // Not zero-padded, so month 3 day 5 prints as year-3-5; CalendarPagerView compares dates
        // by this string.
        return year + "-" + month + "-" + day;
    }

}
