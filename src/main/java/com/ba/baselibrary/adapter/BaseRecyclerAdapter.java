/*
 * Base RecyclerView adapter over a raw List that routes click and long-click on each row to a
 * single optional listener. onBindViewHolder tags the row view with its item, and the handlers
 * pass that tag and the holder's current adapter position to the listener. Subclasses call
 * super.onBindViewHolder and then bind their own views.
 */
package com.ba.baselibrary.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * <p>功能描述：List 适配器 基类</p>
 */

public abstract class BaseRecyclerAdapter<RecyViewHolder extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyViewHolder> {

    public Context context;
    /**
     * Kept by reference, not copied; getItemCount and binding read it directly, so callers must
     * notify the adapter after changing it.
     */
    protected List list;
    private OnRecyclerViewItemClickListener itemClickListener = null;

    public BaseRecyclerAdapter(Context context, List list) {
        this.context = context;
        this.list = list;
    }

    public interface OnRecyclerViewItemClickListener {
        void onRecyclerViewItemClick(View view, Object data, int position);

        void onRecyclerViewItemLongClick(View view, Object data, int position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(final RecyViewHolder holder, int position) {
        // Handlers are set on every bind and read itemClickListener at click time, so a listener
        // set later still takes effect.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != itemClickListener) {
                    // getAdapterPosition gives the position at click time, which can differ from
                    // the bind position after inserts or removals.
                    itemClickListener.onRecyclerViewItemClick(view, view.getTag(), holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (null != itemClickListener) {
                    itemClickListener.onRecyclerViewItemLongClick(view, view.getTag(), holder.getAdapterPosition());
                    // The long click is consumed only when a listener exists; otherwise false lets
                    // the view handle it.
                    return true;
                }
                return false;
            }
        });
        // The tag is the item at this position, and it is what the click handlers pass on as data.
        holder.itemView.setTag(list.get(position));
    }

    /**
     * 配置监听事件
     */
    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public List getList() {
        return list;
    }
}
