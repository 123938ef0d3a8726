/*
 * An abstract RecyclerView adapter that sorts its list with SortModelComparator at construction
 * and on each refresh, and shows a letter header above the first row of each letter. A section is
 * the char code of a row's upper-cased first letter. setLetter maps a position to its section,
 * then back to the first row with that section, and shows the header only when that row is the one
 * being bound. Subclasses wrap the inflated item_sortlist view in their own SortViewHolder.
 */
package com.ba.baselibrary.widget.sortlist;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ba.baselibrary.R;
import com.ba.baselibrary.adapter.BaseFilterAdapter;

import java.util.Collections;
import java.util.List;

public abstract class SortRecyclerAdapter<VH extends SortRecyclerAdapter.SortViewHolder> extends BaseFilterAdapter<VH> implements SectionIndexer {

    private int letterBackgroundColor;
    private int letterTextColor;
    private int letterTextSize;

    public SortRecyclerAdapter(Context context, List list) {
        super(context, list);
        // Sorts the caller's list in place; its elements are later cast to ISortModel.
        Collections.sort(list, new SortModelComparator());

    }

    /**
     * Receives the item_sortlist view inflated by the two-argument overload below.
     */
    public abstract VH onCreateViewHolder(View itemView);

    public class SortViewHolder extends RecyclerView.ViewHolder {
        TextView letterView;

        protected SortViewHolder(View itemView) {
            super(itemView);
            letterView = itemView.findViewById(R.id.catalog);
        }
    }

    public ISortModel getItemByPosition(int position) {

        return (ISortModel) list.get(position);


    }

    /**
     * Linear scan for the first row whose filter text starts with firstWord, or -1; an empty
     * prefix matches row 0 when there is one.
     */
    public int getPositionByFirstWord(String firstWord) {
        for (int i = 0; i < list.size(); i++) {

            ISortModel model = getItemByPosition(i);
            if (model.getFilterText_().startsWith(firstWord))
                return i;
        }
        return -1;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < list.size(); i++) {

            ISortModel model = getItemByPosition(i);
            String firstLetter = model.getSortItemFirstWordLetter_();
            char letter = firstLetter.toUpperCase().charAt(0);
            if (letter == sectionIndex) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        ISortModel model = getItemByPosition(position);

        // Returns the char code of the upper-cased first letter, e.g. 'b' and 'B' give 66.
        return model.getSortItemFirstWordLetter_().toUpperCase().charAt(0);
    }

    @Override
    public Object[] getSections() {
        // No section array is supplied.
        return null;
    }

    @Override
    public void onRefreshAll() {
        // Sorts again before the base refresh so that changed items take their ordered place.
        Collections.sort(list, new SortModelComparator());
        super.onRefreshAll();
    }

    public void onRefreshCurrent() {
        Collections.sort(list, new SortModelComparator());
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        super.onBindViewHolder(holder, position);
        ISortModel data = (ISortModel) list.get(position);
        setLetter(holder.letterView, data, position);
    }

    public void setLetter(TextView tv, ISortModel sortModel, int position) {
        // Example: for rows with letters A, A, B, position 1 gives section 65 and first index 0,
        // so its header is hidden; position 2 gives 66 and index 2, so "B" shows.
        int index = getPositionForSection(getSectionForPosition(position));
        if (index== position) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(sortModel.getSortItemFirstWordLetter_());

        } else {
            tv.setVisibility(View.GONE);
        }
        // A value of 0 keeps the layout's own look; these are applied on every bind, so
        // setLettersAttr affects rows bound after it is called.
        if(letterBackgroundColor!=0){
            tv.setBackgroundColor(letterBackgroundColor);
        }
        if (letterTextColor!=0){
            tv.setTextColor(letterTextColor);
        }
        if (letterTextSize!=0){
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,letterTextSize);
        }
    }
    public void setLettersAttr(int letterBackgroundColor,int letterTextColor,int letterTextSize){
        this.letterBackgroundColor=letterBackgroundColor;
        this.letterTextColor=letterTextColor;
        this.letterTextSize=letterTextSize;
    }

    @Override
    public VH onCreateViewHolder (ViewGroup parent, int viewType) {
        View itemView=LayoutInflater.from(context).inflate(R.layout.item_sortlist,parent,false);
        return onCreateViewHolder(itemView);
    }
}
