package com.ba.baselibrary.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * <p>功能描述：RecyclerView.ViewHolder 基类</p>
 */

public abstract class BaseViewHolder<Bean> extends RecyclerView.ViewHolder {
    /**
     * Only subclasses can construct this, and no item view is handed to RecyclerView.ViewHolder.
     */
    protected BaseViewHolder() {
        super(null);
    }
}
