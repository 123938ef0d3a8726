/*
 * Builds form rows for a TableLayout. Each call inflates one row layout, fills its key label and
 * value view, and returns the value view so the caller can read or change it later. A row is
 * appended only when the table is non-null; passing null yields a detached row whose returned view
 * still works. A color argument of 0 keeps the layout's own color. Spinner rows built with tags
 * store the selected option's tag string as the Spinner's view tag through initSpinner, and
 * getViewTagToStr reads it back, so the texts and tags arrays must line up index for index.
 */
package com.ba.baselibrary.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ba.baselibrary.R;

import java.util.List;

public class TableUtils {

    /**
     * 向表格中插入带有标签的空白文本框
     * @param context
     * @param tb
     * @param str
     * @param value
     * @param fKeyColor //字体颜色(可空)
     * @param fValueColor
     */
    public static EditText addRowEdit(Context context, TableLayout tb, String str, String value, int fKeyColor, int fValueColor){
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the root layout params in the row XML are dropped and
        // TableLayout applies its own row params on addView.
        View row = inflater.inflate(R.layout.row_single_edit, null);
        TextView key = row.findViewById(R.id.key);
        EditText content = row.findViewById(R.id.value);
        key.setText(str);
        content.setText(value);
        // 0 means keep the layout's color, so a color int of 0 (fully transparent) cannot be set
        // through this method.
        if(fKeyColor != 0 ){
            key.setTextColor(fKeyColor);
        }
        if(fValueColor != 0 ){
            content.setTextColor(fValueColor);
        }
        if(tb != null){
            tb.addView(row);
        }
        return content;
    }

    /**
     * 向表格中插入带有标签的空白文本框(可空)
     * @param context
     * @param tb
     * @param str
     * @param value
     * @param hasNull
     */
    public static EditText addRowEdit(Context context, TableLayout tb, String str, String value, boolean hasNull){
        View row;
        // hasNull chooses between the row_single_edit and row_single_edit_nonull layouts; both
        // must define the key and value ids, because the views are looked up the same way for
        // either one.
        if(hasNull){
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.row_single_edit, null);
        }else {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.row_single_edit_nonull, null);
        }
        TextView key = row.findViewById(R.id.key);
        EditText content = row.findViewById(R.id.value);
        key.setText(str);
        content.setText(value);
        if(tb != null){
            tb.addView(row);
        }
        return content;
    }

    /**
     * 向表格中插入带有标签的下拉选项
     * @param context
     * @param tb
     * @param str
     * @param fKeyColor
     * @param texts
     * @param tags
     */
    public static Spinner addRowSpinner(final Context context, TableLayout tb, String str, int fKeyColor, String[] texts, final String[] tags){
        LayoutInflater inflater = LayoutInflater.from(context);
        View row = inflater.inflate(R.layout.row_single_spinner, null);
        TextView key = row.findViewById(R.id.key);
        final Spinner value = row.findViewById(R.id.value);
        key.setText(str);
        if(fKeyColor != 0){
            key.setTextColor(fKeyColor);
        }
        // The tag is written by the selection listener, not here, so until a selection event has
        // been delivered the Spinner's tag is null and getViewTagToStr returns an empty string.
        initSpinner(context, value, texts, tags);
        if(tb != null){
            tb.addView(row);
        }
        return value;
    }

    public static void initSpinner(final Context context, final Spinner value, final String[] texts, final String[] tags){
        ArrayAdapter<String> adapter;
        // texts are the items shown, and tags is indexed by the same position, so tags must be at
        // least as long as texts or onItemSelected throws ArrayIndexOutOfBoundsException.
        adapter=new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item, texts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 设置下拉框的数据适配器
        value.setAdapter(adapter);
        value.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // For example, with texts {"Yes","No"} and tags {"1","0"}, picking No sets the tag
                // to "0".
                value.setTag(tags[i]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * 用列表生成的文本初始化下拉选项
     * @param context
     * @param value
     * @param list
     * @param onGenerateTextsListener
     * @param listener
     */
    public static void initSpinner(final Context context, final Spinner value, List<?> list, DialogUtil.OnGenerateTextsListener onGenerateTextsListener,
                                   AdapterView.OnItemSelectedListener  listener){
        // Without a text generator nothing is set up, not even the adapter, so the Spinner stays
        // empty.
        if(onGenerateTextsListener == null){
            return;
        }
        // One display string per list element, in list order, so spinner position i maps back to
        // list.get(i) in the caller's listener.
        String[] texts = new String[list.size()];
        for (int i = 0; i < list.size(); i++){
            texts[i] = onGenerateTextsListener.getTextByObject(list.get(i));
        }
        // Delegates to the overload that takes a listener, so no tag is recorded; the caller's
        // listener has to map the position itself.
        initSpinner(context, value, texts, listener);
    }

    public static void initSpinner(final Context context, final Spinner value, final String[] texts, AdapterView.OnItemSelectedListener mOnItemSelectedListener){
        ArrayAdapter<String> adapter;
        adapter=new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item, texts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 设置下拉框的数据适配器
        value.setAdapter(adapter);
        // Replaces any previous listener, so a Spinner first set up with tags stops updating its
        // tag if it is later passed here.
        value.setOnItemSelectedListener(mOnItemSelectedListener);
    }

    /**
     * 向表格中插入带有标签的下拉选项
     * @param context
     * @param tb
     * @param str
     * @param fKeyColor
     * @param startIndex
     * @param texts
     * @param tags
     */
    public static Spinner addRowSpinner(final Context context, TableLayout tb, String str, int fKeyColor,
                                        int startIndex, String[] texts, final String[] tags){
        LayoutInflater inflater = LayoutInflater.from(context);
        View row = inflater.inflate(R.layout.row_single_spinner, null);
        TextView key = row.findViewById(R.id.key);
        Spinner value = row.findViewById(R.id.value);
        key.setText(str);
        if(fKeyColor != 0){
            key.setTextColor(fKeyColor);
        }
        initSpinner(context, value, texts, tags);
        // Called after initSpinner so the adapter already exists; the tag for startIndex is
        // recorded when the resulting selection event reaches the listener, and startIndex must be
        // a valid position in texts.
        value.setSelection(startIndex);
        if(tb != null){
            tb.addView(row);
        }
        return value;
    }

    /**
     * 向表格中插入带有标签的不可编值
     * @param context
     * @param tb
     * @param str
     * @param value
     * @param fKeyColor //字体颜色(可空)
     * @param fValueColor
     */
    public static TextView addRowToNext(Context context, TableLayout tb, String str, String value, int fKeyColor, int fValueColor, View.OnClickListener onClickListener){
        LayoutInflater inflater = LayoutInflater.from(context);
        View row = inflater.inflate(R.layout.row_single_edit_next, null);
        TextView key = row.findViewById(R.id.key);
        TextView content = row.findViewById(R.id.value);
        key.setText(str);
        content.setText(value);
        if(fKeyColor != 0 ){
            key.setTextColor(fKeyColor);
        }
        if(fValueColor != 0 ){
            content.setTextColor(fValueColor);
        }
        // The click listener goes on the value text, not the whole row, so only taps on the value
        // trigger it.
        content.setOnClickListener(onClickListener);
        if(tb != null){
            tb.addView(row);
        }
        return content;
    }

    /**
     * 向表格中插入带有标签的空白文本框和按钮
     * @param context
     * @param tb
     * @param str
     * @param value
     * @param fKeyColor //字体颜色(可空)
     * @param fValueColor
     */
    public static EditText addRowEditAndSelect(Context context, TableLayout tb, String str, String value, int fKeyColor, int fValueColor, View.OnClickListener onClickListener){
        // Uses the editable layout.
        return addRowEditAndSelect(context, tb, str, value, fKeyColor, fValueColor, true, onClickListener);
    }

    /**
     * 向表格中插入带有标签的空白文本框和按钮
     * @param context
     * @param tb
     * @param str
     * @param value
     * @param fKeyColor //字体颜色(可空)
     * @param fValueColor
     */
    public static EditText addRowEditAndSelect(Context context, TableLayout tb, String str, String value, int fKeyColor, int fValueColor, boolean editable, View.OnClickListener onClickListener){
        View row;
        // editable chooses between the edit and unedit layouts; both are read through the same
        // ids, so each must supply an EditText at value and a Button at select_btn.
        if(editable){
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.row_single_edit_and_selected, null);

        }else {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.row_single_unedit_and_selected, null);
        }

        TextView key = row.findViewById(R.id.key);
        EditText content = row.findViewById(R.id.value);
        Button button = row.findViewById(R.id.select_btn);
        key.setText(str);
        content.setText(value);
        if(fKeyColor != 0 ){
            key.setTextColor(fKeyColor);
        }
        if(fValueColor != 0 ){
            content.setTextColor(fValueColor);
        }
        // The button, not the text field, gets the click listener; the returned EditText lets the
        // caller fill in the result from that handler.
        button.setOnClickListener(onClickListener);
        if(tb != null){
            tb.addView(row);
        }
        return content;
    }

    /**
     * 向表格中插入带有标签的图片选择按钮
     * @param context
     * @param tb
     * @param str
     * @param fKeyColor
     * @param onClickListener
     */
    public static ImageView addRowImg(Context context, TableLayout tb, String str, int fKeyColor, View.OnClickListener onClickListener){
        LayoutInflater inflater = LayoutInflater.from(context);
        View row = inflater.inflate(R.layout.row_single_img, null);
        TextView key = row.findViewById(R.id.key);
        ImageView value = row.findViewById(R.id.img);
        key.setText(str);
        if(fKeyColor != 0 ){
            key.setTextColor(fKeyColor);
        }
        // Taps are caught on the image itself; the caller can later set the chosen picture on the
        // returned ImageView.
        value.setOnClickListener(onClickListener);
        if(tb != null){
            tb.addView(row);
        }
        return value;
    }

    /**
     * 向表格中插入一行,获取单行的文本
     * @param context
     * @param tb
     * @param str
     * @param value
     * @param fKeyColor //字体颜色(可空)
     * @param fValueColor
     */
    public static TextView addRow(Context context, TableLayout tb, String str, String value, int fKeyColor, int fValueColor){
        // Read-only row: the returned TextView shows value and can be updated later.
        LayoutInflater inflater = LayoutInflater.from(context);
        View row = inflater.inflate(R.layout.row_single_info, null);
        TextView key = row.findViewById(R.id.key);
        TextView content = row.findViewById(R.id.value);
        key.setText(str);
        content.setText(value);
        if(fKeyColor != 0 ){
            key.setTextColor(fKeyColor);
        }
        if(fValueColor != 0 ){
            content.setTextColor(fValueColor);
        }
        if(tb != null){
            tb.addView(row);
        }
        return content;
    }

    /**
     * 获取单行文本对应的值
     * @param view
     */
    public static String getViewTagToStr(View view){
        // The cast expects any tag on the view to be a String; a null tag comes back as an empty
        // string rather than null.
        return view.getTag() == null ? "" : (String) view.getTag();
    }
}
