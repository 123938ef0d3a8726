/*
 * Turns touches on a 3x3 grid into a list of cell indices for an OnPatternChangeListener. A touch
 * down starts a drawing, and move and up events add cells. Lifting the finger completes the
 * drawing and posts clearAction to wipe it after CLEAR_DELAY_MS; a cancel wipes it at once without
 * completing. onDraw paints the cells, the lines between hit cells in hit order, and a trailing
 * line to the finger. updateStatus lets the caller recolour the finished drawing as an error
 * before it clears.
 */
package com.ba.baselibrary.widget.patternlocker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of cells, indexed 0 to 8 row by row, that the finger links into a pattern. Lifting
 * the finger completes the pattern; the drawing clears shortly after.
 */
public class PatternLockerView extends View {
    static final long CLEAR_DELAY_MS = 500;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> hitIndexList = new ArrayList<>();
    private OnPatternChangeListener listener;
    private boolean isError;
    /**
     * -1 marks that no finger is on the view, and it stops onDraw from drawing the trailing line.
     */
    private float fingerX = -1;
    private float fingerY = -1;
    private final Runnable clearAction = new Runnable() {
        @Override
        public void run() {
            hitIndexList.clear();
            isError = false;
            invalidate();
            if (listener != null) listener.onClear(PatternLockerView.this);
        }
    };

    public PatternLockerView(Context context) {
        this(context, null);
    }

    public PatternLockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternChangedListener(OnPatternChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws the last pattern, in the error colour when isError.
     */
    public void updateStatus(boolean isError) {
        this.isError = isError;
        invalidate();
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private int hitIndex(float x, float y) {
        float cell = cellSize();
        for (int i = 0; i < 9; i++) {
            float dx = x - (i % 3 + 0.5f) * cell;
            float dy = y - (i / 3 + 0.5f) * cell;
            // A hit needs the touch within 0.3 of a cell of its centre, the same radius the
            // circles are drawn with. In a 300 px view, cells are 100 px wide, so cell 4, centred
            // at (150, 150), accepts touches up to 30 px away.
            if (dx * dx + dy * dy <= cell * cell * 0.09f) return i;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view neither handles nor consumes touches.
        if (!isEnabled()) return false;
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new drawing cancels the clear still pending from the last one, so it is not
                // wiped mid-stroke.
                removeCallbacks(clearAction);
                hitIndexList.clear();
                isError = false;
                if (listener != null) listener.onStart(this);
                hit(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_MOVE:
                hit(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_UP:
                hit(fingerX, fingerY);
                fingerX = fingerY = -1;
                // The listener gets a copy, so the list it keeps is unaffected by the later clear.
                if (listener != null) listener.onComplete(this, new ArrayList<>(hitIndexList));
                postDelayed(clearAction, CLEAR_DELAY_MS);
                break;
            case MotionEvent.ACTION_CANCEL:
                fingerX = fingerY = -1;
                // A cancel clears at once and reports onClear, with no onComplete.
                clearAction.run();
                break;
        }
        invalidate();
        return true;
    }

    private void hit(float x, float y) {
        int index = hitIndex(x, y);
        // Each cell counts once, and a cell is only added when the finger lands in it: passing
        // over the gap between two cells does not add the one between them.
        if (index >= 0 && !hitIndexList.contains(index)) {
            hitIndexList.add(index);
            if (listener != null) listener.onChange(this, new ArrayList<>(hitIndexList));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellSize();
        int lineColor = isError ? PatternIndicatorView.COLOR_ERROR : PatternIndicatorView.COLOR_HIT;
        paint.setStrokeWidth(cell / 20);
        for (int i = 0; i < 9; i++) {
            boolean hit = hitIndexList.contains(i);
            paint.setStyle(hit ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(hit ? lineColor : PatternIndicatorView.COLOR_NORMAL);
            canvas.drawCircle((i % 3 + 0.5f) * cell, (i / 3 + 0.5f) * cell, cell * 0.3f, paint);
        }
        paint.setColor(lineColor);
        float lastX = -1, lastY = -1;
        for (int index : hitIndexList) {
            float x = (index % 3 + 0.5f) * cell, y = (index / 3 + 0.5f) * cell;
            if (lastX >= 0) canvas.drawLine(lastX, lastY, x, y, paint);
            lastX = x;
            lastY = y;
        }
        if (lastX >= 0 && fingerX >= 0) canvas.drawLine(lastX, lastY, fingerX, fingerY, paint);
    }
}
