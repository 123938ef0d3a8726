/*
 * One-row variant of BaseCalendarView. It supplies the row count, which row of the month holds a
 * given day, where that row starts, the text colour resources, and a secondary hint drawn at each
 * day.
 */
package com.ba.baselibrary.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.ba.baselibrary.R;

public class CalendarWeekView extends BaseCalendarView {
    public CalendarWeekView(Context context) {
        this(context, null, 0);
    }

    public CalendarWeekView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarWeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getTotalRow() {
        return 1;
    }

    @Override
    public int getStartWeekIndex(int firstWeekOffset, int today) {
        // Row holding day today when day 1 sits in column firstWeekOffset: offset 3 and day 10
        // give (3 + 10 - 1) / 7 = 1, the second row.
        return (firstWeekOffset  + today - 1) / 7;
    }

    @Override
    public int getStartDayOfCurrentMonth(int firstWeekOffset, int indexRow) {
        // Count of the month's days in earlier rows: row 0 starts at 0, and with offset 3, row 1
        // starts after 7 - 3 = 4 days.
        return 0 == indexRow ? 0 : indexRow * 7  - firstWeekOffset;
    }

    /**
     * Past-month and next-month days share the current-month colour resource.
     */
    @Override
    public int getPastMonthDayTextColor() {
        return R.color.calendar_current_month_day_text;
    }

    @Override
    public int getNextMonthDayTextColor() {
        return R.color.calendar_current_month_day_text;
    }

    @Override
    public int getDaySelectedTextColor() {
        return R.color.calendar_day_selected_text;
    }

    @Override
    public int getCurrentMonthDayTextColor() {
        return R.color.calendar_current_month_day_text;
    }

    @Override
    public int getTodayTextColor() {
        return R.color.calendar_today_text;
    }

    @Override
    public int getUnreachDayTextColor() {
        return R.color.calendar_unreach_day_text;
    }

    @Override
    public void drawHintDefault(Canvas canvas, CalendarDate item, BaseCalendarView.DayType dayType, float col, float x, float y) {
        // Text size is a third of col; the hint is centred horizontally on x and moved down by
        // half the width of its first character.
        Paint paintDayHint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintDayHint.setColor(Color.parseColor("#ff999999"));
        paintDayHint.setTextSize(col / 3);
        String hint;
        CalendarDayLabel label = new CalendarDayLabel(item.getCalendar());
        // The first day of a month shows the month name with 月 instead of the day text.
        if (label.isFirstDayOfMonth()) {
            hint = label.getMonthName() + "月";
        } else {
            hint = label.getDayName();
        }
        x -= paintDayHint.measureText(hint) / 2;
        y += paintDayHint.measureText(hint, 0, 1) / 2;

        canvas.drawText(hint, x, y, paintDayHint);
    }
}
