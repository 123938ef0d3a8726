/*
 * Image view that darkens itself while pressed by scaling its red, green and blue channels through
 * a color filter.
 */
package com.ba.baselibrary.widget;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ClickableImageView extends AppCompatImageView {

	public ClickableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ClickableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClickableImageView(final Context context) {
		super(context);
	}

	private void applyColorScale(float scale) {
		ColorMatrix matrix = new ColorMatrix();
		// Alpha stays at 1. At 0.9 a channel value of 200 drops to 180, and a scale of 1 restores
		// the original colors.
		matrix.setScale(scale, scale, scale, 1);
		setColorFilter(new ColorMatrixColorFilter(matrix));
	}

	@Override
	public void setPressed(boolean pressed) {
		if (pressed) {
			applyColorScale(0.9f);
		} else {
			applyColorScale(1);
		}
		// The filter is applied before the pressed state is passed on to the parent class.
		super.setPressed(pressed);
	}
}
