/*
 * Draws a thin bar whose percentage label rides between the reached and unreached parts. The
 * setters clamp or recolour the bar and then invalidate it. onDraw lays out all three pieces on
 * each frame from the progress, max and padding, using bar, gap and text sizes fixed in dp and sp
 * at construction.
 */
package com.ba.baselibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A horizontal bar: the reached part, the percentage text, then the unreached part.
 */
public class NumberProgressBar extends View {
    private int max = 100;
    private int progress;
    private int reachedBarColor = Color.parseColor("#FF3D7FFF");
    private int unreachedBarColor = Color.parseColor("#FFCCCCCC");
    private int progressTextColor = reachedBarColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barHeight;
    private final float textOffset;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        textOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setProgress(int progress) {
        // Clamped to 0..max: 150 with a max of 100 becomes 100.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setMax(int max) {
        // A max of zero or less is ignored, which keeps onDraw from dividing by zero. A new max
        // reclamps progress: 80 becomes 50 under a max of 50.
        if (max > 0) {
            this.max = max;
            setProgress(progress);
        }
    }

    public void setProgressTextColor(int color) {
        progressTextColor = color;
        invalidate();
    }

    public void setReachedBarColor(int color) {
        reachedBarColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits the taller of the bar and the text line, plus vertical padding; the
        // width takes what the parent offers.
        int height = (int) (Math.max(barHeight, paint.descent() - paint.ascent()) + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An integer percentage: progress 37 of 200 gives 18%.
        String text = progress * 100 / max + "%";
        float textWidth = paint.measureText(text);
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerY = getHeight() / 2f;
        // The label slides over the width left after itself and its two gaps. With 300 px, a 30 px
        // label and 8 px gaps, 254 px remain, so progress 50 of 100 starts the label 127 px in.
        float textStart = left + (width - textWidth - textOffset * 2) * progress / max;
        paint.setColor(reachedBarColor);
        if (progress > 0) canvas.drawRect(left, centerY - barHeight / 2, textStart, centerY + barHeight / 2, paint);
        paint.setColor(progressTextColor);
        // Ascent is negative, so subtracting half of descent plus ascent centres the text on the
        // bar.
        canvas.drawText(text, textStart + textOffset, centerY - (paint.descent() + paint.ascent()) / 2, paint);
        paint.setColor(unreachedBarColor);
        float unreachedStart = textStart + textWidth + textOffset * 2;
        // At full progress the unreached part would start at the right edge, so nothing is drawn.
        if (unreachedStart < left + width) canvas.drawRect(unreachedStart, centerY - barHeight / 2, left + width, centerY + barHeight / 2, paint);
    }
}
