/*
 * Draws one row of seven weekday labels, Sunday first, each centred in an equal-width column; its
 * height comes from the text paint, not from the layout.
 */
package com.ba.baselibrary.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CalendarWeekHeaderView extends View {

    String weekNames [] = new String [] {"日","一","二","三","四","五","六"};

    private int viewWidth;

    private int dayWidth;

    int padding = 30;

    float headerHeight;
    
    private Paint paint;
    
    public CalendarWeekHeaderView(Context context) {
        super(context);
        initPaint(context);
    }

    public CalendarWeekHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public CalendarWeekHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#4a4a4a"));
        paint.setTextSize(46);

        // Height is the measured width of the first label plus 30px above and below, fixed once
        // here and reused by onMeasure and by drawing.
        headerHeight = paint.measureText(weekNames[0], 0, 1) + padding * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawWeekNames(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever width the parent offers and ignores the height spec.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = (int) (headerHeight);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.viewWidth = w;
        // Integer division, so a 703px width gives 100px columns and the last 3px stay empty.
        this.dayWidth = w / 7;
    }

    public void drawWeekNames(Canvas canvas) {
        float x, y;
        for (int weekIndex = 0; weekIndex < weekNames.length; weekIndex++) {
            // Column centre minus half the text width; with 100px columns, label 2 is centred at x
            // = 250.
            x = (float) (dayWidth * (weekIndex + 0.5))
                    - paint.measureText(weekNames[weekIndex]) / 2;
            // The baseline sits at half the height.
            y = headerHeight / 2;
            canvas.drawText(weekNames[weekIndex], x, y, paint);
        }
    }
}
