package com.ba.baselibrary.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * <p>功能描述：RecyclerView.ViewHolder 基类</p>
 */

public abstract class BaseViewHolder<Bean> extends RecyclerView.ViewHolder {
    /**
     * Only subclasses can construct this, with the row's item view.
     */
    protected BaseViewHolder(View itemView) {
        super(itemView);
    }
}
