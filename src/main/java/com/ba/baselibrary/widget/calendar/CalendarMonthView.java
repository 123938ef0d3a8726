/*
 * Fills in BaseCalendarView as a six-row month grid and supplies its color resources and a default
 * hint that draws a short label below each day number. Both start hooks return 0, so no weeks are
 * skipped and the grid begins with the week holding the 1st.
 */
package com.ba.baselibrary.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.ba.baselibrary.R;

public class CalendarMonthView extends BaseCalendarView {
    public CalendarMonthView(Context context) {
        this(context, null);
    }

    public CalendarMonthView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarMonthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getStartWeekIndex(int currentFirstDay, int today) {
        return 0;
    }

    @Override
    public int getStartDayOfCurrentMonth(int currentFirstDay, int firstShowLastMonthDay) {
        return 0;
    }

    @Override
    public int getTotalRow() {
        return 6;
    }

    @Override
    public void drawHintDefault(Canvas canvas, CalendarDate date, DayType dayType, float size, float x, float y) {
        Paint paintBg = new Paint(Paint.ANTI_ALIAS_FLAG);
        // In-month days get a fixed gray label; adjacent-month days reuse the past-month text
        // color.
        switch (dayType) {
            case CURRENT_MONTH_DAY:
            case TODAY:
            case UNREACH_DAY:
                paintBg.setColor(Color.parseColor("#ff999999"));
                break;
            case PAST_MONTH_DAY:
            case NEXT_MONTH_DAY:
                paintBg.setColor(getResources().getColor(R.color.calendar_past_month_day_text));
                break;
        }

        // The label is a third of the hint area, about 25 pixels for a 75.8 area.
        paintBg.setTextSize(size / 3);
        CalendarDayLabel dayLabel = new CalendarDayLabel(date.getCalendar());
        String day;
        // The first day of a month shows the month name followed by the month character instead of
        // the day name.
        if (dayLabel.isFirstDayOfMonth()) {
            day = dayLabel.getMonthName() + "月";
        } else {
            day = dayLabel.getDayName();
        }
        // Centered by half the label width; the first character's width again stands in for height
        // to center it vertically on y.
        float centerX = x - paintBg.measureText(day) / 2;
        float centerY = y + paintBg.measureText(day, 0, 1) / 2;

        canvas.drawText(day, centerX, centerY, paintBg);
    }

    @Override
    public int getCurrentMonthDayTextColor() {
        // Each color getter returns a resource id, which the base class resolves with
        // getResources().getColor.
        return R.color.calendar_current_month_day_text;
    }

    @Override
    public int getDaySelectedTextColor() {
        return R.color.calendar_day_selected_text;
    }

    @Override
    public int getNextMonthDayTextColor() {
        return R.color.calendar_next_month_day_text;
    }

    @Override
    public int getPastMonthDayTextColor() {
        return R.color.calendar_past_month_day_text;
    }

    @Override
    public int getTodayTextColor() {
        return R.color.calendar_today_text;
    }

    @Override
    public int getUnreachDayTextColor() {
        return R.color.calendar_unreach_day_text;
    }
}
