package com.ba.baselibrary.widget.calendar;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.util.Calendar;

/**
 * The hint under a day number: the Chinese lunar date of that day.
 */
public class CalendarDayLabel {
    private final Lunar lunar;

    public CalendarDayLabel(Calendar calendar) {
        // The day's own fields: Lunar.fromDate would read the instant in China's time zone.
        lunar = Solar.fromYmd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)).getLunar();
    }

    /**
     * Whether the day is the first of a lunar month.
     */
    public boolean isFirstDayOfMonth() {
        return lunar.getDay() == 1;
    }

    /**
     * The lunar month: 正, 二, … 冬, 腊, with 闰 before a leap month.
     */
    public String getMonthName() {
        return lunar.getMonthInChinese();
    }

    /**
     * The lunar day: 初一 to 三十.
     */
    public String getDayName() {
        return lunar.getDayInChinese();
    }
}
