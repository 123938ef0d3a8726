/*
 * Checks the calendar pager in month and week mode, along with the date arithmetic and lunar
 * labels it relies on. showPager builds a pager in a fresh activity and gives every page a 100 px
 * tall content view. It also records each date passed to the selection listener in reported, and
 * the tests read the last entry. Page 2 of each view list is the one shown at start, and moving to
 * page 3 shows the next month or week. Taps land on grid cells computed from the view width.
 */
package com.ba.baselibrary.widget.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ba.baselibrary.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarPagerViewTest {
    /**
     * Dates from the selection listener, formatted by toString as year-month-day without zero
     * padding (2024-1-15); this list is shared by every pager a test builds.
     */
    private final List<String> reported = new ArrayList<>();

    private CalendarPagerView showPager(int pagerType) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarPagerView pager = new CalendarPagerView(activity);
        activity.setContentView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 0 keeps the default, which the month test shows to be month mode; the week test passes
        // 1.
        if (pagerType != 0) pager.setPagerType(pagerType);
        pager.setOnContentViewCalendarListener(new CalendarPagerView.OnContentViewCalendarListener() {
            @Override
            public void onAddContentView(FrameLayout contentContainer, CalendarDate calendarDate, int position) {
                contentContainer.addView(new TextView(activity), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            }

            @Override
            public void onLoadContentData(FrameLayout contentContainer, CalendarDate calendarDate, int position) {
            }
        });
        pager.setOnSelectedDateListener((dayType, date) -> reported.add(date.toString()));
        // Idle so that posted layout work has run before the test reads positions and cells.
        shadowOf(Looper.getMainLooper()).idle();
        return pager;
    }

    /**
     * Cells are taken as squares of width / 7, so the tap lands in the middle of the given column
     * and row.
     */
    private static void tap(BaseCalendarView view, int column, int row) {
        float cell = view.getWidth() / 7f;
        long t = SystemClock.uptimeMillis();
        float x = (column + 0.5f) * cell, y = (row + 0.5f) * cell;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String text(CalendarDate date) {
        return date.toString();
    }

    @Test
    public void monthModeShowsTheMonthSwipesAndSelectsADay() {
        CalendarPagerView pager = showPager(0);
        CalendarDate today = new CalendarDate();
        CalendarMonthView month = pager.monthViews.get(2);
        assertEquals(View.VISIBLE, month.getVisibility());
        assertEquals(View.GONE, pager.weekViews.get(2).getVisibility());
        assertTrue(pager.contentContainers.get(2).getTop() >= month.getBottom());
        // The offset counts the leading cells before day 1; months are 1-based here, as in
        // CalendarDate.
        int offset = CalendarUtils.getFirstWeekOffset(today.year, today.month);
        // The cell index is offset + day − 1; with offset 3 and day 10 that is 12, which is row 1,
        // column 5.
        BaseCalendarView.DayCell todayCell = month.rows[(offset + today.day - 1) / 7].cells[(offset + today.day - 1) % 7];
        assertEquals(BaseCalendarView.DayType.TODAY, todayCell.type);
        // With a non-zero offset, the first cell holds a day of the previous month.
        if (offset > 0) assertEquals(BaseCalendarView.DayType.PAST_MONTH_DAY, month.rows[0].cells[0].type);

        pager.viewPager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        // Moving to page 3 selects the same day in the following month.
        assertEquals(text(CalendarDate.getNextMonth(today)), reported.get(reported.size() - 1));

        CalendarDate next = CalendarDate.getNextMonth(today);
        int nextOffset = CalendarUtils.getFirstWeekOffset(next.year, next.month);
        // Day 15 sits at index nextOffset + 14.
        tap(pager.monthViews.get(3), (nextOffset + 14) % 7, (nextOffset + 14) / 7);
        assertEquals(text(new CalendarDate(next.year, next.month, 15)), reported.get(reported.size() - 1));

        // A day of the following month moves the grid there; the same place then picks the day it shows now.
        CalendarMonthView shown = pager.monthViews.get(3);
        // Row 5, column 6 is index 41. Since the offset is at most 6 and a month has at most 31
        // days, the last day sits at index 36 or earlier, so this cell always holds a day of the
        // following month. Tapping it moves the grid, and the second tap reports whatever that
        // cell now shows.
        tap(shown, 6, 5);
        String nowThere = text(shown.rows[5].cells[6].date);
        tap(shown, 6, 5);
        assertEquals(nowThere, reported.get(reported.size() - 1));
    }

    @Test
    public void weekModeShowsTheWeekSwipesAndSelectsADay() {
        CalendarPagerView pager = showPager(1);
        CalendarDate today = new CalendarDate();
        CalendarWeekView week = pager.weekViews.get(2);
        assertEquals(View.VISIBLE, week.getVisibility());
        assertTrue(week.getBottom() > 0 && pager.contentContainers.get(2).getTop() >= week.getBottom());
        Calendar sunday = (Calendar) today.getCalendar().clone();
        // Calendar numbers Sunday as 1, so subtracting DAY_OF_WEEK − 1 days reaches the Sunday
        // that starts this week, which must be the week view's first cell.
        sunday.add(Calendar.DAY_OF_MONTH, -(sunday.get(Calendar.DAY_OF_WEEK) - 1));
        assertEquals(sunday.get(Calendar.DAY_OF_MONTH), week.rows[0].cells[0].date.day);

        pager.viewPager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        // Moving to page 3 selects the same weekday one week later.
        assertEquals(text(CalendarDate.getNextWeek(today)), reported.get(reported.size() - 1));

        // Column 0 of the next page is the following Sunday.
        tap(pager.weekViews.get(3), 0, 0);
        Calendar nextSunday = (Calendar) sunday.clone();
        nextSunday.add(Calendar.DAY_OF_MONTH, 7);
        assertEquals(text(new CalendarDate(nextSunday.getTime())), reported.get(reported.size() - 1));
    }

    @Test
    public void monthAndWeekSteps() {
        // Month steps roll over the year in both directions, and the count argument moves several
        // months at once.
        assertEquals("2024-1-15", text(CalendarDate.getNextMonth(new CalendarDate(2023, 12, 15))));
        assertEquals("2023-11-10", text(CalendarDate.getLastMonth(new CalendarDate(2024, 1, 10), 2)));
        assertEquals("2023-12-10", text(CalendarDate.getNextMonth(new CalendarDate(2023, 10, 10), 2)));
        // When the target month is shorter, the day is clamped to its last day: 31 January gives
        // 28 February in 2023, and 31 March gives 29 February in the leap year 2024.
        assertEquals("2023-2-28", text(CalendarDate.getNextMonth(new CalendarDate(2023, 1, 31))));
        assertEquals("2024-2-29", text(CalendarDate.getLastMonth(new CalendarDate(2024, 3, 31))));
        // A week step adds seven days across the year end.
        assertEquals("2024-1-3", text(CalendarDate.getNextWeek(new CalendarDate(2023, 12, 27))));
        // 1 September 2024 is a Sunday, giving offset 0; 1 June 2024 is a Saturday, giving 6.
        assertEquals(0, CalendarUtils.getFirstWeekOffset(2024, 9));
        assertEquals(6, CalendarUtils.getFirstWeekOffset(2024, 6));
        assertEquals(31, DateUtils.getMonthDays(2024, 0));
        // Here month 2 gives 29, the length of February in the leap year 2024.
        assertEquals(29, DateUtils.getMonthDays(2024, 2));
    }

    /**
     * Builds a lunar label from the Calendar of a Gregorian date, with months given 1-based.
     */
    private static CalendarDayLabel label(int year, int month, int day) {
        return new CalendarDayLabel(new CalendarDate(year, month, day).getCalendar());
    }

    @Test
    public void lunarLabels() {
        // 12 February 2021 is a lunar new year's day, the first day of the first month.
        assertTrue(label(2021, 2, 12).isFirstDayOfMonth());
        assertEquals("正", label(2021, 2, 12).getMonthName());
        // 23 May 2020 falls in the leap fourth month, whose name carries the 闰 prefix.
        assertEquals("闰四", label(2020, 5, 23).getMonthName());
        assertFalse(label(2024, 2, 24).isFirstDayOfMonth());
        // 24 February 2024 is the fifteenth day of a lunar month, so it is not a first day.
        assertEquals("十五", label(2024, 2, 24).getDayName());
        // 31 December 2024 falls in the twelfth lunar month, which is named 腊.
        assertEquals("腊", label(2024, 12, 31).getMonthName());
    }
}
