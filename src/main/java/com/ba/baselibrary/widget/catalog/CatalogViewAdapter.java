/*
 * Binds each node of CatalogView's ordered list to a row with its number string and title, using
 * an editable or a read-only row layout. In editable mode, typing in a row's title is sent back
 * through ICatalogView.setTitle, and a focused row records itself as current. Enter and Delete
 * presses in editable rows become addItem and removeItem calls. After a refresh, the row at
 * getCurrentIndex takes focus and its cursor is set to getCurrentSelection.
 */
package com.ba.baselibrary.widget.catalog;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ba.baselibrary.R;
import com.ba.baselibrary.adapter.BaseRecyclerAdapter;
import com.ba.baselibrary.utils.LogUtils;

import java.util.List;

public class CatalogViewAdapter extends BaseRecyclerAdapter<CatalogViewAdapter.ItemHolder> {
    final String tag = getClass().getSimpleName();

    //控件是否可编辑
    boolean editable;

    ICatalogView catalogView;


    /**
     * editable stays false, so rows use the read-only layout and no listeners are attached.
     */
    public CatalogViewAdapter(Context context, List list) {
        super(context, list);
    }

    public CatalogViewAdapter(Context context, List list, boolean editable, ICatalogView catalogView) {
        super(context, list);

        this.editable = editable;
        this.catalogView = catalogView;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;
        if (editable) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_catalog_view_base, parent, false);
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_catalog_view_base2, parent, false);
        }

        return new ItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        final ICatalogNode node = (ICatalogNode) list.get(holder.getAdapterPosition());

        holder.serNumView.setText(node.getNodeSerNumStr_());
        holder.titleView.setText(node.getNodeTitle_());

        try {
            // A title color that Color.parseColor rejects, including null, is printed and the text
            // color is left unchanged.
            holder.titleView.setTextColor(Color.parseColor(node.getNodeTitleColor_()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (editable) {
            // A new focus listener on each bind ties the field to this holder and this node.
            holder.titleView.setOnFocusChangeListener(new ItemFocusListener(holder, node));

            // One watcher per row holder: the one from an earlier bind is taken off first.
            holder.titleView.removeTextChangedListener(holder.titleWatcher);
            holder.titleView.addTextChangedListener(holder.titleWatcher = new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Skips changes while the holder has no adapter position (-1).
                    if (holder.getAdapterPosition() >= 0) {
                        catalogView.setTitle(holder.getAdapterPosition(), s.toString());

                    }
                }
            });

            // Only the current row takes focus. A stored cursor beyond the text length makes
            // setSelection throw, which is printed and ignored.
            if (position == catalogView.getCurrentIndex()) {
                holder.titleView.setFocusable(true);
                holder.titleView.setFocusableInTouchMode(true);
                holder.titleView.requestFocus();
                try {
                    ((EditText) holder.titleView).setSelection(catalogView.getCurrentSelection());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * titleWatcher is kept so the next bind of this holder can remove it.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public TextView serNumView;
        public TextView titleView;
        TextWatcher titleWatcher;

        public ItemHolder(View itemView) {
            super(itemView);

            serNumView = itemView.findViewById(R.id.serNum);
            titleView = itemView.findViewById(R.id.title);
        }
    }

    class ItemFocusListener implements View.OnFocusChangeListener {
        ItemHolder holder;
        ICatalogNode node;

        public ItemFocusListener(ItemHolder holder, ICatalogNode node) {
            this.holder = holder;
            this.node = node;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                //获取焦点
                LogUtils.d(tag, "currentIndex：" + holder.getAdapterPosition());

                // Only updates on moving to another row, so a cursor already set by CatalogView
                // for the current row is kept.
                if (holder.getAdapterPosition() != catalogView.getCurrentIndex()) {
                    int selection = holder.titleView.getSelectionStart();
                    catalogView.setCurrentIndex(holder.getAdapterPosition(), selection);
                }

                // The key listener is attached each time the field gains focus.
                view.setOnKeyListener(new ItemKeyListener());
            }
        }

        class ItemKeyListener implements View.OnKeyListener {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                int selStart = holder.titleView.getSelectionStart();
                int selEnd = holder.titleView.getSelectionEnd();
                String text = holder.titleView.getText().toString();
                // The selection splits the title: text before its start stays, text after its end
                // moves to the other row.
                String textBeforeCursor = text.substring(0, selStart);
                String textAfterCursor = text.substring(selEnd);

                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //光标在首位
                    if (list.size() > 1 && selStart == 0) {
                        catalogView.removeItem(holder.getAdapterPosition(), textAfterCursor);

                        return true;
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // setText fires the watcher, so the model title is cut to "Hello" before
                    // addItem refreshes; "HelloWorld" with the cursor at 5 gives a new row
                    // "World".
                    holder.titleView.setText(textBeforeCursor);

                    catalogView.addItem(node, holder.getAdapterPosition() + 1, textAfterCursor);

                    return true;
                }

                return false;
            }
        }
    }
}
