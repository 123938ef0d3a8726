/*
 * Builds its view in code as a vertical, centred column: a ProgressBar, then a white TextView
 * whose text setLoadingText replaces.
 */
package com.dorrilia.university.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading dialog's content: a spinning indicator with a line of text under it.
 */
public class LoadingImageView extends LinearLayout {
    private final TextView textView;

    public LoadingImageView(Context context) {
        this(context, null);
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
        textView = new TextView(context);
        // 0xFFFFFFFF is opaque white as ARGB.
        textView.setTextColor(0xFFFFFFFF);
        addView(textView);
    }

    public void setLoadingText(String text) {
        textView.setText(text);
    }
}
