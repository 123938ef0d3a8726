/*
 * A vertical checklist editor in which each row is an inflated item holding a checkbox and a text
 * field. Rows are kept in the same order in both the container layout and the views list, and
 * currentIndex follows the row that last gained focus. In an editable row, Enter splits the text
 * at the cursor into a new row below. Delete at the start of a row removes that row and joins its
 * text onto the row above. setText(String) and getText() turn the rows into and out of a JSON list
 * of DetailedItem through Gson.
 */
package com.ba.baselibrary.widget.richeditview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ba.baselibrary.R;
import com.ba.baselibrary.utils.LogUtils;
import com.ba.baselibrary.widget.detailedlist.DetailedItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class RichEditView extends LinearLayout {

    public RichEditView(Context context) {
        this(context, null);
    }

    public RichEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    String TAG = getClass().getSimpleName();

    /**
     * Rows in display order; index i here is also child i of container, so every add or remove has
     * to change both.
     */
    List<View> views = new ArrayList<>();

    LinearLayout container;
    /**
     * Index in views of the row that last gained focus, or -1 after construction or setText;
     * addItem inserts right after this row.
     */
    int currentIndex = -1;
    Context context;
    boolean editable=true;

    public RichEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        this.context=context;
        // Only the isEdit attribute of the DetailedList styleable is read, and editable stays true
        // when it is absent.
        TypedArray a=context.getTheme().obtainStyledAttributes(attrs,R.styleable.DetailedList,defStyleAttr,0);
        int count=a.getIndexCount();
        for (int i=0;i<count;i++){
            int index=a.getIndex(i);
            if (index == R.styleable.DetailedList_isEdit) {
                editable=a.getBoolean(index,true);
            }
        }
        a.recycle();

        LayoutInflater.from(context).inflate(R.layout.view_detailed_list_base, this);
        container = findViewById(R.id.layout);
        // Starts with one blank row so there is always a field to type into.
        addEmptyItem();

    }

    public View addItem(DetailedItem item) {
        final View itemView;
        // editable chooses between two row layouts.
        if (editable){
            itemView = LayoutInflater.from(context).inflate(R.layout.item_detailed_list_base, null);

        }else {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_detailed_list_base2, null);

        }
        // Appends when no row has focus or the last row has focus, and otherwise inserts after the
        // focused row; e.g. with focus on row 1 of 4, the new row goes to index 2 in both lists.
        if (currentIndex==-1||currentIndex==views.size()-1) {
            container.addView(itemView);
            views.add(itemView);
        }else {
            container.addView(itemView,currentIndex+1);
            views.add(currentIndex+1,itemView);
        }
        CheckBox checkBox = itemView.findViewById(R.id.checkBox);
        final TextView editText = itemView.findViewById(R.id.editText);

        // setFlags replaces the whole paint flag set: checking leaves strike-through only and dims
        // the colour, and unchecking leaves anti-alias only.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TextView tv = itemView.findViewById(R.id.editText);
                if (isChecked) {
                    tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    tv.setTextColor(getResources().getColor(R.color.textcolor_level_three));
                } else {
                    tv.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                    tv.setTextColor(getResources().getColor(R.color.textcolor_level_one));
                }
            }
        });

        // The key listener is set again each time the field gains focus, and it acts on
        // currentIndex, which this same callback has just set to this row.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    currentIndex=views.indexOf(itemView);
                    LogUtils.d("currentIndex："+currentIndex);
                    v.setOnKeyListener(new OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {

                            int start=editText.getSelectionStart();
                            int end=editText.getSelectionEnd();
                            String text=editText.getText().toString();
                            // The text before the selection start and after the selection end; on
                            // Enter, any selected range between them is dropped.
                            String textBeforeCursor=text.substring(0,start);
                            String textAfterCursor=text.substring(end);
                            // With the cursor at the very start and more than one row, the row is
                            // removed and its remaining text moves to the row above; e.g. rows
                            // "ab","cd" with the cursor before "c" become "abcd" with the cursor
                            // at 2. Returning true stops the field from also handling the key.
                            if (event.getKeyCode()==KeyEvent.KEYCODE_DEL&&event.getAction()==KeyEvent.ACTION_DOWN&&views.size()>1&&start==0) {
                                int index=currentIndex;
                                views.remove(index);
                                container.removeViewAt(index);
                                if (index>0){
                                    appendText(views.get(index-1),textAfterCursor);
                                }else {
                                    setCurrentEditText(views.get(0));
                                }

                                return true;
                            }
                            // The current row keeps the text before the cursor, addEmptyItem
                            // inserts right after it (currentIndex still points here), and the
                            // rest moves there; e.g. "hello" with the cursor at 2 becomes "he" and
                            // a focused new row "llo" with the cursor at 0.
                            if (event.getKeyCode()==KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_DOWN){

                                editText.setText(textBeforeCursor);
                                View view=addEmptyItem();
                                appendText(view,textAfterCursor);
                                return true;
                            }
                            return false;

                        }
                    });
                }
            }
        });
        // A null item (addEmptyItem) leaves an empty, unchecked row; checking a loaded item fires
        // the listener above, so strike-through shows at once.
        if (item != null) {
            editText.setText(item.getText());
            checkBox.setChecked(item.isChecked());
        }
        return itemView;
    }

    /**
     * Focuses the row with the cursor at its end by appending nothing.
     */
    public void setCurrentEditText(View view){
        appendText(view,"");
    }

    /**
     * Puts the cursor at the old length, which is the join point, not the end; does nothing when
     * the view is not editable.
     */
    public void appendText(View view,String text){
        if (editable){
            EditText editText=view.findViewById(R.id.editText);
            String old=editText.getText().toString();
            editText.setText(old+text);
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            editText.setSelection(old.length());
        }

    }

    /**
     * Rebuilds all rows from a JSON array of DetailedItem.
     */
    public void setText(String text) {
        Gson gson = new Gson();
        List<DetailedItem> items = gson.fromJson(text, new TypeToken<List<DetailedItem>>() {
        }.getType());
        // Gson gives null for an empty or null text; that is an empty list.
        setText(items == null ? new ArrayList<DetailedItem>() : items);
    }

    /**
     * Clears both lists and resets currentIndex so that each addItem appends in input order; an
     * empty list leaves no rows at all.
     */
    public void setText(List<DetailedItem> items) {
        container.removeAllViews();
        views.clear();
        currentIndex=-1;
        for (DetailedItem item : items) {
            addItem(item);
        }
    }

    public View addEmptyItem() {
        return addItem(null);
    }

    /**
     * Writes each row's check state and text as a JSON array in display order; a row whose lookup
     * throws is skipped, so the array can be shorter than views.
     */
    public String getText() {
        List<DetailedItem> items = new ArrayList<>();
        Gson gson = new Gson();

        for (int i = 0; i < views.size(); i++) {
            try {
                View itemView = views.get(i);
                CheckBox checkBox = itemView.findViewById(R.id.checkBox);
                TextView editText = itemView.findViewById(R.id.editText);
                DetailedItem item = new DetailedItem();
                item.setChecked(checkBox.isChecked());
                item.setText(editText.getText().toString());
                items.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return gson.toJson(items);
    }
}
