/*
 * Supplies a menu action view made of an icon, a title and an unread-count badge, sized as a
 * square of the action bar height. A click anywhere on the view is forwarded to the registered
 * listener together with the id given at registration. setIcon, setTitle and setUnreadNum use
 * views looked up in onCreateActionView, so they work only after that method has run.
 */
package com.ba.baselibrary.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ActionProvider;

import com.ba.baselibrary.R;

public class BadgeActionProvider extends ActionProvider {

	public interface OnClickListener {

		void onClick(int id);
	}

	Context context;

	private ImageView iconView;
	private TextView titleView, unreadNumView;

	private OnClickListener clickListener;// 点击事件
	private int clickId;// 点击事件的id

	/**
	 * Reads clickListener at click time, so setOnClickListener may be called before or after the
	 * view is created.
	 */
	private View.OnClickListener viewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (clickListener != null) {
				clickListener.onClick(clickId);
			}
		}
	};

	public BadgeActionProvider(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View onCreateActionView() {

		int actionBarHeight = context.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(actionBarHeight, actionBarHeight);

		// Inflated without a parent, so the square LayoutParams are set by hand.
		View parentView = LayoutInflater.from(context).inflate(R.layout.menu_badge_provider, null, false);
		parentView.setLayoutParams(params);

		iconView = parentView.findViewById(R.id.icon);
		titleView = parentView.findViewById(R.id.title);
		unreadNumView = parentView.findViewById(R.id.unread_num);

		parentView.setOnClickListener(viewClickListener);

		return parentView;
	}

	public void setIcon(int icon) {
		iconView.setImageResource(icon);
		// Showing an icon hides the title view.
		titleView.setVisibility(View.GONE);
	}

	public void setOnClickListener(int id, OnClickListener clickListener) {
		clickId = id;
		this.clickListener = clickListener;
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setUnreadNum(int num) {

		// For example, 7 shows "7", 150 shows "99+", and 0 or below hides the badge.
		if (num > 0) {

			if (num < 100) {
				unreadNumView.setText(num + "");
			} else {
				unreadNumView.setText("99+");
			}

			unreadNumView.setVisibility(View.VISIBLE);
		} else {
			unreadNumView.setVisibility(View.GONE);
		}
	}
}
