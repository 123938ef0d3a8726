/*
 * Shows list items in single-TextView rows inflated from item_common, either as plain strings or
 * through an AdapterListener that binds each row itself.
 */
package com.ba.baselibrary.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ba.baselibrary.R;

import java.util.List;

public class StringAdapter extends BaseRecyclerAdapter<StringAdapter.ViewHolder> {

    StringAdapter.AdapterListener adapterListener;

    public interface AdapterListener {
        void onBindView(ViewHolder holder, int position, Object data);
    }

    public StringAdapter(Context context, List list) {
        super(context, list);
    }

    /**
     * Returns this so the listener can be set in a chain right after construction.
     */
    public StringAdapter setAdapterListener(StringAdapter.AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
        return this;
    }

    @Override
    public void onBindViewHolder(StringAdapter.ViewHolder holder, int position) {
        // The super call keeps the base adapter's click handling and item tagging.
        super.onBindViewHolder(holder, position);
        // Without a listener every item must be a String; null or empty strings show as blank
        // text.
        if (adapterListener == null) {
            String string = (String) list.get(position);
            holder.infoText.setText(TextUtils.isEmpty(string) ? "" : string);
        } else {
            adapterListener.onBindView(holder, position, list.get(position));
        }
    }
    /**
     * Non-static inner class, so each holder keeps a reference to its adapter; infoText is the
     * row's R.id.info view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView infoText;
        public ViewHolder(View itemView) {
            super(itemView);
            infoText = itemView
                    .findViewById(R.id.info);
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_common, parent,
                    false);

        return new ViewHolder(view);
    }


}
