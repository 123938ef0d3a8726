/*
 * A popup grid of index keys that reports the Integer mapped to the tapped key. setWords fills the
 * shared words list from the map's keys, refreshes the adapter and sizes the grid to at most three
 * columns of 35dp each. Showing it with the four-argument showAsDropDown starts a two-second timer
 * that dismisses it. Background, text colour and text size given as 0 keep the values of the item
 * layout.
 */
package com.ba.baselibrary.widget.sortlist;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ba.baselibrary.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FirstWordsDialog extends PopupWindow implements AdapterView.OnItemClickListener {
    List<String> words = new ArrayList<>();

    GridView gridView;
    WordAdapter adapter;
    /**
     * Keys become the grid labels; a tap reports the value at the same iteration position as the
     * key.
     */
    Map<String,Integer> indexMap;

    /**
     * For these three, 0 means keep the item layout's own value; textSize is in pixels.
     */
    private int backgroundRes;
    private int textColor;
    private int textSize;
    OnItemClickListener listener;


    public FirstWordsDialog(Context context,int backgroundRes,int textColor,int textSize,OnItemClickListener listener) {
        super(context);
        this.backgroundRes=backgroundRes;
        this.textColor=textColor;
        this.textSize=textSize;
        this.listener=listener;
        gridView=(GridView) LayoutInflater.from(context).inflate(R.layout.dialog_sortlist_first_words_layout,null);
        adapter=new WordAdapter(context, words);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        this.setContentView(gridView);
        setBackgroundDrawable(null);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid position i matches key i from setWords, so the i-th entry of values() is the one
        // reported.
        listener.onItemClick((int) indexMap.values().toArray()[position]);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // Starts the countdown before showing.
        autoDismissTimer.start();
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    /**
     * Runs for 2000 ms with 10 ms ticks that do nothing, then dismisses the popup if it is still
     * open.
     */
    CountDownTimer autoDismissTimer = new CountDownTimer(2000, 10) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if (isShowing())
                dismiss();
        }
    };

    public class WordAdapter extends BaseAdapter {
        Context context;
        List<String> words;

        public WordAdapter(Context context, List<String> words) {
            this.context = context;
            this.words = words;
        }

        @Override
        public int getCount() {
            return words.size();
        }

        @Override
        public Object getItem(int position) {
            return words.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String word = words.get(position);

            WordViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_sortlist_frist_word, null);
                viewHolder = new WordViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (WordViewHolder) convertView.getTag();
            }
            viewHolder.textView.setText(word);
            if(backgroundRes!=0){
                viewHolder.textView.setBackgroundResource(backgroundRes);
            }
            if (textColor!=0){
                viewHolder.textView.setTextColor(textColor);
            }
            if (textSize!=0){
                viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            }
            return convertView;
        }
    }

    public class WordViewHolder {
        TextView textView;

        public WordViewHolder(View itemView) {
            textView = itemView.findViewById(R.id.first_word);
        }
    }

    /**
     * Example: 5 keys give 3 columns and a width of 3×35dp; 2 keys give 2 columns and 70dp; an
     * empty map gives 0 columns and width 0.
     */
    public void setWords(Map<String,Integer> indexMap) {
        this.indexMap=indexMap;
        words.clear();
        for (String word:indexMap.keySet()) {
            words.add(word);
        }
        adapter.notifyDataSetChanged();


        int width=35;
        // Turns 35dp into pixels using the display metrics.
        width=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,width,getContentView().getResources().getDisplayMetrics());
        int cols=indexMap.size()>3?3:indexMap.size();
        gridView.setNumColumns(cols);
        setWidth(width*cols);
    }

    /**
     * Receives the Integer mapped to the tapped key.
     */
    interface OnItemClickListener {
        void onItemClick(int index);
    }
}
