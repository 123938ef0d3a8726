/*
 * Binds DownloadRecord items to DownloadViewHolder rows, with an optional icon resource that the
 * whole adapter shares.
 */
package com.ba.baselibrary.adapter;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

import zlc.season.rxdownload2.entity.DownloadRecord;

/**
 * <p>功能描述：下载管理适配器</p>
 */

public class DownloadAdapter extends BaseRecyclerAdapter<DownloadViewHolder> {
    /**
     * Stays 0 with the two-argument constructor, which makes the rows show the default download
     * icon.
     */
    int iconResId;
    public DownloadAdapter(Context context, List<?> list) {
        super(context, list);
    }

    /**
     * 设置图片 资源
     */
    public DownloadAdapter(Context context, List<?> list,int iconResId) {
        super(context, list);
        this.iconResId =iconResId;
    }

    @Override
    public void onBindViewHolder(DownloadViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Items must be DownloadRecord or the cast fails; the adapter is passed in so the holder
        // can remove its own record on delete.
        holder.bind((DownloadRecord) list.get(position),this,iconResId);
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadViewHolder(parent);
    }


}
