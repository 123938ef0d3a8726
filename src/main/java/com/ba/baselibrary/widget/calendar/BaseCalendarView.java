/*
 * Draws a tappable calendar grid of getTotalRow() rows by seven columns and reports the chosen
 * date. buildCells fills rows with DayCell objects for the month of selectedDate, marking each as
 * today, earlier or later in that month, or from an adjacent month. onDraw asks each WeekRow to
 * draw its cells, and each cell draws its number, a ring for today, a fill for the selected date,
 * and a hint area handed to OnDrawCalendaListener or to the subclass's drawHintDefault. A short
 * tap becomes the new selectedDate, and notifyDateChanged then rebuilds the grid, notifies
 * OnSelectedDateListener and invalidates. Subclasses supply the row count, the starting week and
 * the color resources.
 */
package com.ba.baselibrary.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ba.baselibrary.R;
import com.ba.baselibrary.utils.DateUtils;

import java.util.Calendar;

public abstract class BaseCalendarView extends View {
    /**
     * Sized while this class's fields initialize, which is before any subclass field is set, so
     * getTotalRow must return a value that does not depend on subclass state. Entries stay null
     * until buildCells runs, and onDraw skips null rows.
     */
    protected WeekRow[] rows = new WeekRow[getTotalRow()];// 每一行的日期单元格

    // flag
    private boolean hasSized;

    /**
     * Side of one square cell in pixels, set in onSizeChanged; touch mapping and every cell's
     * layout multiply or divide by it.
     */
    private int dayCellSize;

    private DayCell lastSelectedCell;

    private OnSelectedDateListener selectedDateListener;

    private int viewWidth;
    private int viewHeight;

    // 选中的日期
    public CalendarDate selectedDate = new CalendarDate();

    // 画笔
    private Paint paint;

    OnDrawCalendaListener onDrawCalendaListener;

    // 上次touchEvent记录
    private float lastX;
    private float lastY;
    private int touchSlop;

    public BaseCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BaseCalendarView(Context context) {
        super(context, null, 0);
        init(context);
    }

    /**
     * 获得选中的日期
     *
     * @return
     */
    public CalendarDate getSelectedDate() {
        return selectedDate;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < getTotalRow(); i++) {
            if (rows[i] != null) {
                rows[i].draw(canvas);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height follows the width so cells come out square, and the height spec is ignored: with
        // width 1080 and six rows, 1080 / 7 is 154 in integer division and the height is 924.
        setMeasuredDimension(width, width / 7 * getTotalRow());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Taking the smaller side keeps cells square even if the parent imposes another height;
        // for 1080 by 924 with six rows both sides give 154, and the day text size becomes 154 / 3
        // = 51.
        dayCellSize = Math.min(viewHeight / getTotalRow(), viewWidth / 7);

        if (!hasSized) {
            hasSized = true;
        }

        paint.setTextSize(dayCellSize / 3);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // The down position is kept because the cell is chosen from where the finger went
            // down, not where it lifted.
            case MotionEvent.ACTION_DOWN: {
                lastX = event.getX();
                lastY = event.getY();
            }
            break;

            case MotionEvent.ACTION_UP: {
                float deltaX = event.getX() - lastX;
                float deltaY = event.getY() - lastY;
                // Only a release within touchSlop of the down point on both axes counts as a tap,
                // so a drag selects nothing. Dividing by dayCellSize gives column and row: x 400
                // and y 200 with a 154 cell give column 2, row 1.
                if (Math.abs(deltaX) < touchSlop && Math.abs(deltaY) < touchSlop) {
                    onCellClicked((int) (lastX / dayCellSize), (int) (lastY / dayCellSize));
                }
            }
            break;
        }
        // Returning true for every action, ACTION_DOWN included, is what makes the view receive
        // the later ACTION_UP.
        return true;
    }

    // 设置绘制圆点等标记时的监听
    public void setOnDrawCalendaListener(OnDrawCalendaListener onDrawCalendaListener) {
        this.onDrawCalendaListener = onDrawCalendaListener;
        // Rebuilds and redraws at once so the new listener draws the hints on the next frame; this
        // also calls any OnSelectedDateListener that is set.
        notifyDateChanged();
    }

    /**
     * 设置日期变化时的响应
     */
    public void setOnSelectedDateListener(OnSelectedDateListener selectedDateListener) {
        this.selectedDateListener = selectedDateListener;
    }

    protected void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        resetToToday();
    }

    public void setSelectedDate(CalendarDate selectedDate) {
        this.selectedDate = selectedDate;
        notifyDateChanged();
    }

    public void notifyDateChanged() {
        buildCells(selectedDate);
        if (selectedDateListener != null) {
            // The type sent to the listener is worked out against the current date, not read from
            // a cell: the same year and month gives TODAY, UNREACH_DAY for a later day or
            // CURRENT_MONTH_DAY for an earlier one; a later month gives NEXT_MONTH_DAY and an
            // earlier one PAST_MONTH_DAY.
            DayType dayType = DayType.CURRENT_MONTH_DAY;
            CalendarDate today = new CalendarDate();
            // 处于同一年的同一月
            if (selectedDate.year == today.year && selectedDate.month == today.month) {
                if (selectedDate.day == today.day) {
                    dayType = DayType.TODAY;
                } else if (selectedDate.day > today.day) {
                    dayType = DayType.UNREACH_DAY;
                }
            } else if (selectedDate.year > today.year || (selectedDate.year == today.year && selectedDate.month > today.month)) {
                // selectedDate的年月大于今天的年月
                dayType = DayType.NEXT_MONTH_DAY;
            } else if (selectedDate.year < today.year || (selectedDate.year == today.year && selectedDate.month < today.month)) {
                // selectedDate的年月小于今天的年月
                dayType = DayType.PAST_MONTH_DAY;
            }
            selectedDateListener.changeDate(dayType, selectedDate);
        }
        invalidate();
    }

    /**
     * 回到今天
     */
    private void resetToToday() {
        // selectedDate must be set before buildCells, which reads its year and month; the argument
        // only supplies the day passed to getStartWeekIndex.
        selectedDate = new CalendarDate();

        buildCells(new CalendarDate());
    }

    /**
     * 构建日历cell
     */
    private void buildCells(CalendarDate date) {
        // A cell saved from the grid being replaced belongs to it alone.
        lastSelectedCell = null;
        // Despite the name, this holds the day of month of the argument, which is used only as
        // input to getStartWeekIndex.
        int today = date.calendar.get(Calendar.DATE);  // 该日期是当月的第几天

        // 上个月的天数
        final int preLastDays = DateUtils.getMonthDays(selectedDate.year,
                selectedDate.month - 1);
        // 当前月份天数
        final int currentMonthDays = DateUtils.getMonthDays(selectedDate.year,
                selectedDate.month); // 本月天数
        // 本月第一天的位置，从0开始
        final int currentFirstDay = CalendarUtils.getFirstWeekOffset(selectedDate.year,
                selectedDate.month);
        // These flags decide the type of in-month cells below; in a future month every day becomes
        // UNREACH_DAY.
        boolean isCurrentMonth = CalendarUtils.isCurrentMonth(selectedDate);
        boolean isFutureMonth = CalendarUtils.isFutureMonth(selectedDate);

        // 起始显示的周偏移
        final int firstShowLastMonthDay = getStartWeekIndex(currentFirstDay, today);
        // tag counts this month's days already placed, so after each increment below it equals the
        // day of month. getStartDayOfCurrentMonth must therefore return how many of the month's
        // days fall in the rows skipped by the start week index.
        int tag = getStartDayOfCurrentMonth(currentFirstDay, firstShowLastMonthDay);

        // 绘制日子
        for (int r = 0; r < getTotalRow(); r++) {
            // Positions count from the first slot of the week holding the 1st, so the month fills
            // positions currentFirstDay to currentFirstDay + currentMonthDays - 1; each skipped
            // start week adds seven.
            int currentRealPos = r * 7 + firstShowLastMonthDay * 7;
            rows[r] = new WeekRow(r);

            for (int c = 0; c < 7; c++, currentRealPos++) {
                if (currentRealPos >= currentFirstDay
                        && currentRealPos < currentFirstDay
                        + currentMonthDays) {
                    tag++;
                    CalendarDate currentDate = CalendarDate.modifiDayForObject(selectedDate, tag);
                    // A day is compared with today's day only when the shown month is the current
                    // month, and today's day is read again for each cell.
                    if (isCurrentMonth && tag == new CalendarDate().day) {
                        rows[r].cells[c] = new DayCell(currentDate, DayType.TODAY, c, r);
                    } else if ((isCurrentMonth && tag > new CalendarDate().day) || isFutureMonth) {
                        rows[r].cells[c] = new DayCell(currentDate, DayType.UNREACH_DAY, c, r);
                    } else {
                        rows[r].cells[c] = new DayCell(currentDate, DayType.CURRENT_MONTH_DAY, c, r);
                    }
                } else if (currentRealPos < currentFirstDay) {
                    // Slots before the 1st count back from the previous month's last day: with the
                    // 1st at offset 3 and a 30-day previous month, positions 0, 1 and 2 get 28, 29
                    // and 30.
                    rows[r].cells[c] = new DayCell(new CalendarDate(selectedDate.year, selectedDate.month - 1, preLastDays
                            - (currentFirstDay - currentRealPos - 1)), DayType.PAST_MONTH_DAY, c, r);
                } else if (currentRealPos >= currentFirstDay + currentMonthDays) {
                    // Slots after the last day count up from 1: with the 1st at offset 3 and 31
                    // days, position 34 gets day 1 of the next month.
                    rows[r].cells[c] = new DayCell(new CalendarDate(selectedDate.year, selectedDate.month + 1, currentRealPos
                            - currentFirstDay - currentMonthDays + 1), DayType.NEXT_MONTH_DAY, c, r);
                }
            }
        }
    }

    /**
     * 响应点击
     */
    private void onCellClicked(int x, int y) {
        // Taps past the last column or row, possible when the view is wider or taller than the
        // grid, are ignored.
        if (x >= 7 || y >= getTotalRow()) {
            return;
        }
        if (lastSelectedCell != null) {
            // Puts the saved copy of the previous selection back at its own row and column before
            // a new one is taken.
            rows[lastSelectedCell.row].cells[lastSelectedCell.column] = lastSelectedCell;
        }

        if (rows[y] != null) {
            // Every DayType is listed, so a tap on any cell, adjacent-month days included, selects
            // its date.
            switch (rows[y].cells[x].type) {
                case TODAY:
                case CURRENT_MONTH_DAY:
                case UNREACH_DAY:
                case NEXT_MONTH_DAY:
                case PAST_MONTH_DAY:
                    lastSelectedCell = new DayCell(rows[y].cells[x].date,
                            rows[y].cells[x].type, rows[y].cells[x].column,
                            rows[y].cells[x].row);
                    selectedDate = rows[y].cells[x].date;
                    if (selectedDateListener != null) {
                        // The listener hears the tapped cell's type here, and notifyDateChanged
                        // then calls it again with a type worked out against today, so a tap can
                        // produce two calls.
                        selectedDateListener.changeDate(rows[y].cells[x].type,
                                selectedDate);
                    }
                    // Rebuilding from the new selectedDate moves the grid to that date's month
                    // when an adjacent-month day was tapped.
                    notifyDateChanged();
                    break;
            }
        }
    }

    public abstract void drawHintDefault(Canvas canvas, CalendarDate date,
                                         BaseCalendarView.DayType dayType, float size, float x, float y);

    /**
     * 绘制点击圆
     *
     * @param canvas
     * @param date
     * @param x      中心点x
     * @param y      中心点y
     * @param radius 圆半径
     */
    public void drawSelectedCircle(Canvas canvas, CalendarDate date, float x, float y, float radius) {
        // A new Paint is made for each call; cells call this before drawing the day number, so the
        // number stays on top of the fill.
        Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(getResources().getColor(R.color.calendar_day_selected_bg));
        canvas.drawCircle(x, y, radius, circlePaint);
    }

    /**
     * 绘制标记内容，有监听时交给监听绘制，否则使用默认绘制
     *
     * @param canvas
     * @param date
     * @param size 标记区域的大小
     * @param x    标记区域中心x
     * @param y    标记区域中心y
     */
    public void drawHint(Canvas canvas, CalendarDate date, BaseCalendarView.DayType type, float size, float x, float y) {
        // A set OnDrawCalendaListener replaces the subclass default entirely.
        if (onDrawCalendaListener != null) {
            onDrawCalendaListener.onDrawHint(canvas, date, type, size, x, y);
        } else {
            drawHintDefault(canvas, date, type, size, x, y);
        }
    }

    /**
     * Receives the type and date each time the selection changes, from a tap or from
     * notifyDateChanged.
     */
    public interface OnSelectedDateListener {
        void changeDate(DayType type, CalendarDate date);
    }

    public interface OnDrawCalendaListener {
        /**
         * 绘制标记内容
         *
         * @param canvas
         * @param size 标记区域的大小
         * @param x     标记区域中心x
         * @param y     标记区域中心y
         */
        void onDrawHint(Canvas canvas, CalendarDate date, BaseCalendarView.DayType type, float size, float x, float y);
    }

    /**
     * One grid row of seven cells; empty slots are skipped when drawing.
     */
    class WeekRow {
        // 行中的单元格
        public DayCell[] cells = new DayCell[7];

        WeekRow(int row) {
        }

        public void draw(Canvas canvas) {
            for (int i = 0; i < cells.length; i++) {
                if (cells[i] != null) {
                    cells[i].draw(canvas);
                }
            }
        }
    }

    public abstract int getCurrentMonthDayTextColor();

    public abstract int getDaySelectedTextColor();

    public abstract int getNextMonthDayTextColor();

    public abstract int getPastMonthDayTextColor();

    /**
     * 今天日期的文字颜色资源
     *
     * @return
     */
    public abstract int getTodayTextColor();

    public abstract int getUnreachDayTextColor();
    /**
     * Number of grid rows; it also sets the measured height and the length of rows.
     */
    public abstract int getTotalRow();
    /**
     * Returns how many whole weeks to skip before the first shown row; it receives the offset of
     * the 1st and the day of month of the date being built.
     */
    public abstract int getStartWeekIndex(int currentFirstDay, int today);
    public abstract int getStartDayOfCurrentMonth(int currentFirstDay, int firstShowLastMonthDay);

    /**
     * A date with its type and grid position; the column and row fix where draw places it.
     */
    class DayCell {
        public CalendarDate date;
        public BaseCalendarView.DayType type;
        public int column;
        public int row;

        public DayCell(CalendarDate date, BaseCalendarView.DayType type, int column, int row) {
            this.date = date;
            this.type = type;
            this.column = column;
            this.row = row;
        }

        /**
         * Places the day number in the upper part of the cell and the hint area below it. The
         * width of the first digit (firstDigitWidth) serves as the text-height estimate.
         */
        public void draw(Canvas canvas) {
            // 绘制背景
            Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bgPaint.setColor(getResources().getColor(R.color.calendar_today_bg));
            bgPaint.setStrokeWidth(2);
            bgPaint.setStyle(Paint.Style.STROKE);

            // The shared paint's size and color are set again for each cell because the previous
            // cell left its own color on it.
            paint.setTextSize(dayCellSize / 3);

            // 绘制文字
            float textWidth = paint.measureText(date.day + "");

            float firstDigitWidth = paint.measureText(date.day + "", 0, 1);
            float textX = (float) (column * dayCellSize + dayCellSize
                    * 0.5 - textWidth / 2);
            float textY = (float) (row * dayCellSize + dayCellSize
                    * 0.2 + firstDigitWidth);

            // With a 154 cell and firstDigitWidth 28, the number's vertical center lies 30.8 + 14
            // = 44.8 below the cell top, the selection fill has radius 28 + 7.7 = 35.7 and today's
            // ring 37.7.
            float centerX = (float) (column + 0.5) * dayCellSize;
            float centerY = (float) (row * dayCellSize + dayCellSize
                    * 0.2 + firstDigitWidth / 2);
            float cCircleRadius = (float) (firstDigitWidth + dayCellSize * 0.05);

            float bgCircleCenterX = (float) (column * dayCellSize + dayCellSize
                    * 0.5);
            float bgCircleCenterY = (float) (row * dayCellSize + dayCellSize
                    * 0.2 + firstDigitWidth / 2);
            float bgCircleRadius = (float) (firstDigitWidth + dayCellSize * 0.05 + 2);

            // This works out to 0.7 * cell - firstDigitWidth - 4. For example, a 154 cell with firstDigitWidth of 28 gives
            // 75.8.
            float size = (float) (dayCellSize - dayCellSize * 0.2 - firstDigitWidth - dayCellSize
                    * 0.1 - 2 - 2);
            float hintX = (float) (column + 0.5) * dayCellSize;
            // The hint area sits below the number, centered by half its size: with the same
            // figures its center is 30.8 + 28 + 37.9 = 96.7 below the cell top.
            float hintY = (float) (row + 0.2) * dayCellSize + firstDigitWidth + size / 2;
            switch (type) {
                case TODAY:
                    // Today always gets the outlined ring; if it is also selected, the fill is
                    // drawn inside it.
                    canvas.drawCircle(bgCircleCenterX, bgCircleCenterY,
                            bgCircleRadius, bgPaint);
                    // Selection is found by comparing the string forms of the dates, so a cell
                    // matches selectedDate even when they are different objects.
                    if (date.toString().equals(selectedDate.toString())) {
                        paint.setColor(getResources().getColor(
                                getDaySelectedTextColor()));
                        drawSelectedCircle(canvas, date, centerX, centerY, cCircleRadius);
                    } else {
                        paint.setColor(getResources().getColor(
                                getTodayTextColor()));
                    }
                    break;
                case CURRENT_MONTH_DAY:
                    if (date.toString().equals(selectedDate.toString())) {
                        paint.setColor(getResources().getColor(
                                getDaySelectedTextColor()));
                        drawSelectedCircle(canvas, date, centerX, centerY, cCircleRadius);
                    } else {
                        paint.setColor(getResources().getColor(
                                getCurrentMonthDayTextColor()));
                    }
                    break;
                case UNREACH_DAY:
                    if (date.toString().equals(selectedDate.toString())) {
                        paint.setColor(getResources().getColor(
                                getDaySelectedTextColor()));
                        drawSelectedCircle(canvas, date, centerX, centerY, cCircleRadius);
                    } else {
                        paint.setColor(getResources().getColor(
                                getUnreachDayTextColor()));
                    }
                    break;
                // Adjacent-month days never show the selection fill, even if their date equals
                // selectedDate.
                case PAST_MONTH_DAY:
                    paint.setColor(getResources().getColor(
                            getPastMonthDayTextColor()));
                    break;
                case NEXT_MONTH_DAY:
                    paint.setColor(getResources().getColor(
                            getNextMonthDayTextColor()));
                    break;
            }
            drawHint(canvas, date, type, size, hintX, hintY);
            // Text is drawn last so it lies over the selection fill and the hint.
            canvas.drawText(date.day + "", textX, textY, paint);
        }
    }

    public static enum DayType {
        /**
         * UNREACH_DAY marks days after today in the current month and every day of a future month.
         */
        TODAY, CURRENT_MONTH_DAY, PAST_MONTH_DAY, NEXT_MONTH_DAY, UNREACH_DAY // 不可达日期
    }
}
