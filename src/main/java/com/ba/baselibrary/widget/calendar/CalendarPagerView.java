/*
 * Calendar widget that pages through months or weeks with a five-page ViewPager and fakes endless
 * scrolling. The shared dates list holds five CalendarDate entries that fillDates rebuilds around
 * the selected date. The adapter reads that same list instance, and refreshViews pushes each entry
 * into the month or week view created for that page. Swiping to page 0 or 4 refills the list so
 * the same date also sits at an inner page, and once scrolling stops the pager jumps there without
 * animation. Taps inside the home page re-centre the list on the tapped date and notify the
 * selected-date and content listeners.
 */
package com.ba.baselibrary.widget.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ba.baselibrary.R;
import com.ba.baselibrary.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarPagerView extends LinearLayout {

    final String tag = getClass().getSimpleName();

    /**
     * 0 月 1 周
     */
    int pagerType = 0;

    ViewPager viewPager;

    Context context;

    /**
     * 选中日期
     */
    CalendarDate selectedDate = new CalendarDate();

    /**
     * 日期列表
     */
    List<CalendarDate> dates = new ArrayList<>();

    /**
     * MonthView
     */
    Map<Integer, CalendarMonthView> monthViews = new HashMap<>();

    /**
     * Holds the same dates list as this view, so refills reach the pages through refreshViews
     * rather than through notifyDataSetChanged.
     */
    CalendarPagerAdapter adapter;

    /**
     * 滚动停止后需要重置到 currentPosition
     */
    boolean pendingReset;

    public CalendarPagerView(Context context) {
        this(context, null);
    }

    public CalendarPagerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Page index treated as home, 2 (the centre) at start; onPageSelected moves it, and the page
     * tap listeners act only for the page at this index.
     */
    int currentPosition = 2;

    /**
     * Rebuilds dates in place with five entries, putting calendarDate at position index and its
     * neighbouring months (pagerType 0) or weeks (pagerType 1) around it. Indices 0 and 4 are the
     * wrap cases: the date appears twice, at index and at the inner page the pager later jumps to
     * (3 for index 0, 1 for index 4). Any other index or pagerType leaves the list empty.
     */
    public void fillDates(CalendarDate calendarDate, int index) {
        dates.clear();
        switch (pagerType) {
            case 0:
                switch (index) {
                    // Positions 2 to 4 read last, current, next, the same layout as index 3, so
                    // after the jump to page 3 swiping either way still works.
                    case 0:
                        dates.add(calendarDate);
                        dates.add(CalendarDate.getNextMonth(calendarDate));
                        dates.add(CalendarDate.getLastMonth(calendarDate));
                        dates.add(calendarDate);
                        dates.add(CalendarDate.getNextMonth(calendarDate));
                        break;
                    case 1:
                        dates.add(CalendarDate.getLastMonth(calendarDate));
                        dates.add(calendarDate);
                        dates.add(CalendarDate.getNextMonth(calendarDate));
                        dates.add(CalendarDate.getNextMonth(calendarDate, 2));
                        dates.add(CalendarDate.getNextMonth(calendarDate, 3));
                        break;
                    case 2:
                        dates.add(CalendarDate.getLastMonth(calendarDate, 2));
                        dates.add(CalendarDate.getLastMonth(calendarDate));
                        dates.add(calendarDate);
                        dates.add(CalendarDate.getNextMonth(calendarDate));
                        dates.add(CalendarDate.getNextMonth(calendarDate, 2));
                        break;
                    case 3:
                        dates.add(CalendarDate.getLastMonth(calendarDate, 3));
                        dates.add(CalendarDate.getLastMonth(calendarDate, 2));
                        dates.add(CalendarDate.getLastMonth(calendarDate));
                        dates.add(calendarDate);
                        dates.add(CalendarDate.getNextMonth(calendarDate));
                        break;
                    // Positions 0 to 2 read last, current, next, the layout for index 1, which the
                    // pager jumps to.
                    case 4:
                        dates.add(CalendarDate.getLastMonth(calendarDate));
                        dates.add(calendarDate);
                        dates.add(CalendarDate.getNextMonth(calendarDate));
                        dates.add(CalendarDate.getLastMonth(calendarDate));
                        dates.add(calendarDate);
                        break;
                }
                break;
            case 1:
                switch (index) {
                    case 0:
                        dates.add(calendarDate);
                        dates.add(CalendarDate.getNextWeek(calendarDate));
                        dates.add(CalendarDate.getLastWeek(calendarDate));
                        dates.add(calendarDate);
                        dates.add(CalendarDate.getNextWeek(calendarDate));
                        break;
                    case 1:
                        dates.add(CalendarDate.getLastWeek(calendarDate));
                        dates.add(calendarDate);
                        dates.add(CalendarDate.getNextWeek(calendarDate));
                        dates.add(CalendarDate.getNextWeek(calendarDate, 2));
                        dates.add(CalendarDate.getNextWeek(calendarDate, 3));
                        break;
                    case 2:
                        dates.add(CalendarDate.getLastWeek(calendarDate, 2));
                        dates.add(CalendarDate.getLastWeek(calendarDate));
                        dates.add(calendarDate);
                        dates.add(CalendarDate.getNextWeek(calendarDate));
                        dates.add(CalendarDate.getNextWeek(calendarDate, 2));
                        break;
                    case 3:
                        dates.add(CalendarDate.getLastWeek(calendarDate, 3));
                        dates.add(CalendarDate.getLastWeek(calendarDate, 2));
                        dates.add(CalendarDate.getLastWeek(calendarDate));
                        dates.add(calendarDate);
                        dates.add(CalendarDate.getNextWeek(calendarDate));
                        break;
                    case 4:
                        dates.add(CalendarDate.getLastWeek(calendarDate));
                        dates.add(calendarDate);
                        dates.add(CalendarDate.getNextWeek(calendarDate));
                        dates.add(CalendarDate.getLastWeek(calendarDate));
                        dates.add(calendarDate);
                        break;
                }
                break;
        }
    }

    /**
     * 日历布局
     */
    Map<Integer, FrameLayout> contentContainers = new HashMap<>();

    public int getPagerType() {
        return pagerType;
    }

    public void setOnContentViewCalendarListener(OnContentViewCalendarListener listener) {
        this.contentViewListener = listener;
    }

    public void setOnDrawCalendaListener(BaseCalendarView.OnDrawCalendaListener listener) {
        this.drawCalendarListener = listener;
    }

    public void setOnSelectedDateListener(BaseCalendarView.OnSelectedDateListener listener) {
        this.selectedDateListener = listener;
    }

    /**
     * Needs the constructor to have run, since it drives viewPager; it resets to the centre page
     * and re-centres the list on selectedDate before refreshing the existing views.
     */
    public void setPagerType(int pagerType) {
        this.pagerType = pagerType;
        this.currentPosition = 2;
        fillDates(selectedDate,2);
        refreshViews();
        viewPager.setCurrentItem(currentPosition);
    }

    public CalendarPagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // Attributes are read before fillDates runs, so the initial list already uses the
        // configured pager type.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CalendarPagerView, defStyleAttr, 0);

        int indexCount = a.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = a.getIndex(i);
            if (index == R.styleable.CalendarPagerView_PagerType) {
                pagerType = a.getInteger(index, 0);
            }
        }
        a.recycle();
        LayoutInflater.from(context).inflate(R.layout.calendar_pager, this);

        viewPager = findViewById(R.id.view_pager);

        // Must precede adapter creation, because the adapter reports dates.size() as its page
        // count.
        fillDates(selectedDate, currentPosition);

        adapter = new CalendarPagerAdapter(this.context, dates);

        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPosition);
        // Keeps all five pages instantiated so monthViews and weekViews hold every position that
        // refreshViews walks.
        viewPager.setOffscreenPageLimit(5);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The jump waits for SCROLL_STATE_IDLE so it does not cut into the settling
                // animation; onPageSelected already pointed currentPosition at the inner page
                // holding the same date, so the jump is not visible.
                if (state == ViewPager.SCROLL_STATE_IDLE && pendingReset) {
                    pendingReset = false;
                    //重新设置选中日期
                    selectedDate = dates.get(currentPosition);
                    LogUtils.d(tag, "mCalendarDate：" + selectedDate.toString());
                    viewPager.setCurrentItem(currentPosition, false);
                }
                if (state == ViewPager.SCROLL_STATE_DRAGGING) LogUtils.e("-----ScrollState------", "-----SCROLL_STATE_DRAGGING-----");
                else if (state == ViewPager.SCROLL_STATE_SETTLING) LogUtils.e("-----ScrollState------", "-----SCROLL_STATE_SETTLING-----");
                else if (state == ViewPager.SCROLL_STATE_IDLE) LogUtils.e("-----ScrollState------", "-----SCROLL_STATE_IDLE-----");
            }

            @Override
            public void onPageSelected(int position) {
                selectedDate = dates.get(position);
                LogUtils.d(tag, "mCalendarDate：" + selectedDate.toString() + ";position:" + position);
                // Every page change is reported with DayType.TODAY, whatever the page's relation
                // to today.
                if (selectedDateListener != null) {
                    selectedDateListener.changeDate(BaseCalendarView.DayType.TODAY, selectedDate);
                }
                if (contentViewListener != null) {
                    contentViewListener.onLoadContentData(contentContainers.get(position), selectedDate, position);
                }
                /**
                 * 解决只能在循环的时候展示数据
                 */
                switch (position) {
                    // Example: leaving page 2 (month M) leftwards lands on M-1; the list is
                    // rebuilt as [M-1, M, M-2, M-1, M], and once idle the pager jumps to page 3,
                    // which shows M-1 again.
                    case 0:
                        //左滚动到上一条数据
                        pendingReset = true;
                        currentPosition = dates.size() - 2;
                        fillDates(selectedDate, position);
                        refreshViews();
                        break;
                    // Pages 1 and 3 already have a neighbour on both sides, so only
                    // currentPosition moves.
                    case 1:
                        currentPosition = position;
                        break;
                    // When arriving from another page, the list is re-centred on the new date so
                    // both sides again hold a neighbour.
                    case 2:
                        if (currentPosition != position) {
                            currentPosition = position;
                            fillDates(selectedDate, position);
                            refreshViews();
                        }
                        break;
                    case 3:
                        currentPosition = position;
                        break;
                    // Mirror of case 0: for selected M+1 the list becomes [M, M+1, M+2, M, M+1],
                    // and the pager later jumps to page 1.
                    case 4:
                        //滚动到下一条数据
                        pendingReset = true;
                        currentPosition = 1;
                        fillDates(selectedDate, position);
                        refreshViews();
                        break;
                }
                LogUtils.e("----","------------------>>>OnPageSelected");

            }
        });

    }

    /**
     * Pushes dates[i] into the active view of page i and hides the other view. It assumes
     * monthViews and weekViews both hold keys 0 to size-1, which instantiateItem adds together for
     * each page.
     */
    public void refreshViews() {
        for (int i = 0; i < monthViews.size(); i++) {
            switch (pagerType) {
                case 0:
                    monthViews.get(i).setSelectedDate(dates.get(i));
                    monthViews.get(i).setVisibility(VISIBLE);
                    weekViews.get(i).setVisibility(GONE);
                    break;
                case 1:
                    weekViews.get(i).setSelectedDate(dates.get(i));
                    weekViews.get(i).setVisibility(VISIBLE);
                    monthViews.get(i).setVisibility(GONE);
                    break;
            }

        }
    }

    BaseCalendarView.OnDrawCalendaListener drawCalendarListener;

    OnContentViewCalendarListener contentViewListener;

    BaseCalendarView.OnSelectedDateListener selectedDateListener;

    /**
     * onAddContentView runs when a page is created; onLoadContentData runs on creation, on page
     * selection and after a tap changes the date.
     */
    public interface OnContentViewCalendarListener {
        void onAddContentView(FrameLayout contentContainer, CalendarDate calendarDate, int position);

        void onLoadContentData(FrameLayout contentContainer, CalendarDate calendarDate, int position);
    }

    Map<Integer, CalendarWeekView> weekViews = new HashMap<>();

    public class CalendarPagerAdapter extends PagerAdapter {

        private List<CalendarDate> dates;
        Context context;

        public CalendarPagerAdapter(Context context, List<CalendarDate> dates) {
            super();
            this.context = context;
            this.dates = dates;
        }

        @Override
        public int getCount() {
            return dates.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Creates one page holding a content container plus a month view and a week view,
         * registers them by position in the outer maps, and shows only the view matching
         * pagerType. Content listeners are called before the calendar views are set up.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LogUtils.d(tag, "instantiateItem  position:" + position + "  CalendarDate:" + dates.get(position).toString());

            View view = LayoutInflater.from(context).inflate(R.layout.calendar_pager_item, null);

            container.addView(view);

            final FrameLayout contentContainer = view.findViewById(R.id.content_container_calendar);
            // The container stored for a position is what onLoadContentData receives when that
            // page is selected.
            contentContainers.put(position, contentContainer);
            if (contentViewListener != null) {
                contentViewListener.onAddContentView(contentContainer, dates.get(position), position);
                contentViewListener.onLoadContentData(contentContainer, dates.get(position), position);
            }
            CalendarMonthView monthView = view.findViewById(R.id.calendar_month_view);
            monthView.setOnDrawCalendaListener(drawCalendarListener);
            // Taps count only on the home page and only when the date really changes, compared via
            // CalendarDate.toString. The list is then rebuilt around the tapped date at
            // currentPosition so the neighbouring pages follow.
            monthView.setOnSelectedDateListener(new BaseCalendarView.OnSelectedDateListener() {

                @Override
                public void changeDate(BaseCalendarView.DayType dayType, CalendarDate calendarDate) {
                    if (position == currentPosition && !selectedDate.toString().equals(calendarDate.toString())) {
                        selectedDate = calendarDate;
                        fillDates(calendarDate, currentPosition);
                        refreshViews();
                        if (selectedDateListener != null) {
                            selectedDateListener.changeDate(BaseCalendarView.DayType.TODAY, selectedDate);
                        }
                        if (contentViewListener != null) {
                            contentViewListener.onLoadContentData(contentContainer, selectedDate, position);
                        }
                    }
                }
            });
            monthViews.put(position, monthView);

            CalendarWeekView weekView = view.findViewById(R.id.calendar_week_view);
            weekView.setOnDrawCalendaListener(drawCalendarListener);
            // Same rules as the month view's listener.
            weekView.setOnSelectedDateListener(new BaseCalendarView.OnSelectedDateListener() {

                @Override
                public void changeDate(BaseCalendarView.DayType dayType, CalendarDate calendarDate) {
                    if (position == currentPosition && !selectedDate.toString().equals(calendarDate.toString())) {
                        selectedDate = calendarDate;
                        fillDates(calendarDate, currentPosition);
                        refreshViews();
                        if (selectedDateListener != null) {
                            selectedDateListener.changeDate(BaseCalendarView.DayType.TODAY, selectedDate);
                        }
                        if (contentViewListener != null) {
                            contentViewListener.onLoadContentData(contentContainer, selectedDate, position);
                        }
                    }
                }
            });
            weekViews.put(position, weekView);

            switch (pagerType) {
                case 0:
                    monthView.setSelectedDate(dates.get(position));
                    monthView.setVisibility(VISIBLE);
                    weekView.setVisibility(GONE);
                    break;
                case 1:
                    weekView.setSelectedDate(dates.get(position));
                    weekView.setVisibility(VISIBLE);
                    monthView.setVisibility(GONE);
                    break;
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // Only detaches the view; the position-keyed maps keep their entries.
            container.removeView((View) view);
        }
    }
}
