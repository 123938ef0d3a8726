/*
 * Shows a small copy of the last drawn pattern. updateState copies in the hit cells and the error
 * flag, then redraws; onDraw fills the hit dots and outlines the rest. The three colours are
 * shared with PatternLockerView, so both views agree.
 */
package com.ba.baselibrary.widget.patternlocker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The small 3x3 preview of the last drawn pattern.
 */
public class PatternIndicatorView extends View {
    static final int COLOR_NORMAL = Color.parseColor("#BDBDBD");
    static final int COLOR_HIT = Color.parseColor("#1E88E5");
    static final int COLOR_ERROR = Color.parseColor("#E53935");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> hitIndexList = new ArrayList<>();
    private boolean isError;

    public PatternIndicatorView(Context context) {
        this(context, null);
    }

    public PatternIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateState(List<Integer> hitIndexList, boolean isError) {
        this.hitIndexList.clear();
        // The list is copied, so the caller may reuse it; null shows an empty grid.
        if (hitIndexList != null) this.hitIndexList.addAll(hitIndexList);
        this.isError = isError;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cells are squares a third of the shorter side, laid out from the top-left corner. Dot i
        // sits at column i % 3 and row i / 3, so cell 5 is row 1, column 2.
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        for (int i = 0; i < 9; i++) {
            boolean hit = hitIndexList.contains(i);
            paint.setStyle(hit ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(hit ? (isError ? COLOR_ERROR : COLOR_HIT) : COLOR_NORMAL);
            canvas.drawCircle((i % 3 + 0.5f) * cell, (i / 3 + 0.5f) * cell, cell / 4, paint);
        }
    }
}
