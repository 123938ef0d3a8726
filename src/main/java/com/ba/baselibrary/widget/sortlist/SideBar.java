/*
 * Draws the 28 entries of LETTERS in equal rows down the padded height and turns a finger's height
 * into one of those rows. During a press or move, a change of row shows the letter in the optional
 * TextView and calls onTouchingLetterChanged. Release or cancel clears the row, hides the TextView
 * and, on release only, calls onTouchedUpLetter with the row's geometry. The field choose links
 * the touch handling to drawing: it blocks repeat callbacks and picks which letter takes the
 * search colour.
 */
package com.ba.baselibrary.widget.sortlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ba.baselibrary.R;

/**
 * The vertical letter bar beside the sort list: "@", A to Z and "#", in SortModelComparator's
 * order. Touching a letter shows it in the given TextView and reports it.
 */
public class SideBar extends View {
    /**
     * A letter's index here is its row on the bar, so "@" is row 0 and "#" is row 27; reordering
     * or resizing the array changes every row and the row height.
     */
    public static final String[] LETTERS = {"@", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * Index of the row under the finger, or -1 when nothing is touched; a new press always counts
     * as a change.
     */
    private int choose = -1;
    /**
     * Subtracted from the row height to get the text size; it stays 0 until setStyle passes a
     * non-zero value.
     */
    private int cellSpacing;
    private int colorNormal;
    private int colorSearch;
    private int colorPressed;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        colorNormal = getResources().getColor(R.color.sortlist_sidebar_text_normal);
        colorSearch = getResources().getColor(R.color.sortlist_sidebar_text_search);
        colorPressed = getResources().getColor(R.color.sortlist_sidebar_text_pressed);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    /**
     * A value of 0 keeps the default of that attribute.
     */
    public void setStyle(int cellSpacing, int colorNormal, int colorSearch, int colorPressed, int backgroundRes) {
        // Because 0 means "keep", a colour of 0 (fully transparent ARGB) cannot be chosen through
        // this method.
        if (cellSpacing != 0) this.cellSpacing = cellSpacing;
        if (colorNormal != 0) this.colorNormal = colorNormal;
        if (colorSearch != 0) this.colorSearch = colorSearch;
        if (colorPressed != 0) this.colorPressed = colorPressed;
        if (backgroundRes != 0) setBackgroundResource(backgroundRes);
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    private int lineHeight() {
        // Integer division leaves any remainder unused below the last row, e.g. height 580 with no
        // padding gives 580 / 28 = 20. The floor of 1 keeps onTouchEvent from dividing by zero
        // before layout.
        return Math.max(1, (getHeight() - getPaddingTop() - getPaddingBottom()) / LETTERS.length);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int lineHeight = lineHeight();
        // For example, a 20 px row with cellSpacing 4 gives 16 px text; the floor of 1 covers a
        // spacing at or above the row height.
        paint.setTextSize(Math.max(1, lineHeight - cellSpacing));
        for (int i = 0; i < LETTERS.length; i++) {
            // While pressed every letter takes the pressed colour, the touched one the search colour.
            paint.setColor(i == choose ? colorSearch : isPressed() ? colorPressed : colorNormal);
            float x = getWidth() / 2f - paint.measureText(LETTERS[i]) / 2;
            // The baseline sits at the row's middle plus a third of the text size, which places
            // the glyphs near the centre; row 0 with 20 px rows and 16 px text gives 0 + 10 + 5.33
            // = 15.33.
            float y = getPaddingTop() + lineHeight * i + lineHeight / 2f + paint.getTextSize() / 3;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Turns the finger height into a row, e.g. y = 105 with no padding and 20 px rows gives
        // row 5, "E". A finger above or below the bar is clamped to row 0 or row 27, so
        // LETTERS[line] is always in range.
        int line = (int) ((event.getY() - getPaddingTop()) / lineHeight());
        line = Math.max(0, Math.min(LETTERS.length - 1, line));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The pressed state is what onDraw reads to give every letter the pressed colour.
                setPressed(true);
                // A move that stays inside the same row fires nothing.
                if (line != choose) {
                    choose = line;
                    if (textView != null) {
                        textView.setText(LETTERS[line]);
                        textView.setVisibility(View.VISIBLE);
                    }
                    if (listener != null) listener.onTouchingLetterChanged(LETTERS[line]);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                // Resetting to -1 makes the next press report its letter even if it is the one
                // just released.
                choose = -1;
                if (textView != null) textView.setVisibility(View.INVISIBLE);
                // A cancel hides the bubble but does not report a release; only ACTION_UP does.
                if (listener != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // The line comes from the release position after clamping, and getWidth()
                    // fills the parameter named paddingHorizontal.
                    listener.onTouchedUpLetter(LETTERS[line], line, getWidth(), lineHeight());
                }
                break;
        }
        // A redraw after every event keeps the colours in step with choose and the pressed state.
        invalidate();
        // Returning true for the down event is what lets this view receive the rest of the
        // gesture's moves and its release.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);

        /**
         * On release: the letter, its line on the bar, the bar's width and the height of a line.
         */
        void onTouchedUpLetter(String letter, int line, int paddingHorizontal, int lineHeight);
    }
}
