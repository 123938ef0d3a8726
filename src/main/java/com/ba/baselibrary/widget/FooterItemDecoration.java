/*
 * Draws a loading or no-more-data footer line below a RecyclerView's last item. getItemOffsets
 * reserves footerHeight of space under the last adapter position, and onDraw writes the status
 * text centred in that space, but only while the last item is one of the attached children. Sizes
 * given in dp and sp are converted to pixels through DisplayUtils when they are set, using the
 * stored context.
 */
package com.ba.baselibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextPaint;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ba.baselibrary.utils.DisplayUtils;

public class FooterItemDecoration extends RecyclerView.ItemDecoration {

	public static int FOOTER_STATUS_LOADING = 1;
	public static int FOOTER_STATUS_NOMORE = 2;

	int footerHeight;
	int footerTextSize;
	int footerTextColor;

	String loadingText = "正在加载...";
	String noMoreText = "没有更多了";

	Context context;

	int footerStatus = FOOTER_STATUS_LOADING;


	public FooterItemDecoration(Context context) {
		this.context = context;

		// Defaults are 32 dp height, 12 sp text and dark grey text.
		setFooterHeight(32);
		setFooterTextSize(12);
		setFooterTextColor("#333333");

	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		int position = parent.getChildAdapterPosition(view);
		int totalCount = parent.getAdapter().getItemCount();

		// Skips empty adapters; otherwise only the view at the final position gets the extra
		// bottom space.
		if (totalCount > 0) {
			if (position == totalCount -1) {
				outRect.bottom = footerHeight;
			}
		}
	}

	@Override
	public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
		super.onDraw(canvas, parent, state);

		int childCount = parent.getChildCount();
		if (childCount <= 0) {
			return;
		}

		// The last attached child is checked against the final adapter position, so nothing is
		// drawn while the end of the list is scrolled off screen.
		View childView = parent.getChildAt(childCount - 1);
		if (childView == null) {
			return;
		}

		if (parent.getChildAdapterPosition(childView) != parent.getAdapter().getItemCount() - 1) {
			return;
		}

		RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childView.getLayoutParams();

		TextPaint textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(footerTextColor);
		textPaint.setTextSize(footerTextSize);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			textPaint.setLetterSpacing(0.2f);
		}

		// x is half the layout manager's width, which matches the centred text alignment.
		int contentWidth = parent.getLayoutManager().getWidth();
		int x = contentWidth / 2;
		// The baseline sits near the middle of the reserved space; for example, with a
		// footerHeight of 64 px and 24 px text it is 32 + 12 = 44 px below the child's bottom
		// edge, plus the bottom margin and any translation.
		int y = childView.getBottom() + params.bottomMargin + Math.round(ViewCompat.getTranslationY(childView)) + footerHeight / 2 + footerTextSize / 2;

		// The cases match the constants' values 1 and 2. Any other status draws no text, but the
		// space stays reserved.
		switch (footerStatus) {
			case 1:
				canvas.drawText(loadingText, x, y, textPaint);
				break;
			case 2:
				canvas.drawText(noMoreText, x, y, textPaint);
				break;
		}

	}

	public FooterItemDecoration setFooterTextSize(int size) {
		this.footerTextSize = DisplayUtils.sp2px(context, size);
		return this;
	}

	public FooterItemDecoration setFooterHeight(int height) {
		this.footerHeight = DisplayUtils.dip2px(context, height);
		return this;
	}

	public FooterItemDecoration setFooterTextColor(String color) {
		this.footerTextColor = Color.parseColor(color);
		return this;
	}

	/**
	 * Only stores the value, so the new text appears on the next RecyclerView draw.
	 */
	public void setFooterStatus(int status) {
		this.footerStatus = status;
	}

}
