/*
 * A LinearLayout that inflates a search box, a list, a header showing the first visible item's
 * letter, a side letter bar and a popup letter view, then wires them together. The constructor
 * reads styled attributes into the fields and applies them. setAdapter must run before the search
 * text changes, because typing filters through the adapter and then refreshes the list and header.
 * Scrolling updates the header, and touching the side bar jumps to that letter's first item. On
 * release, when enabled, a dialog lists the distinct first characters of that letter's items, and
 * each entry jumps to its first item. Item clicks go to an OnItemClickListener.
 */
package com.ba.baselibrary.widget.sortlist;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ba.baselibrary.R;
import com.ba.baselibrary.adapter.BaseRecyclerAdapter;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public class SortRecyclerView extends LinearLayout implements SideBar.OnTouchingLetterChangedListener, BaseRecyclerAdapter.OnRecyclerViewItemClickListener {


    /**
     * Set only by setAdapter. The search watcher, header updates, side bar jumps and first-word
     * lookup all read it.
     */
    private SortRecyclerAdapter adapter;
    public EditText searchEditView;
    public SideBar sideBar;
    private TextView catalogView;
    private TextView dialogView;
    private RecyclerView recyclerView;
    /**
     * Starts false, so the first-word dialog appears only after setShowFirstWordsByLetter(true).
     */
    boolean firstWordsEnabled = false;
    LinearLayoutManager layoutManager;
    OnItemClickListener itemClickListener;
    /**
     * Built on the first non-empty lookup and then reused, so its click callback and styling are
     * fixed at that point.
     */
    FirstWordsDialog firstWordsDialog;
    //B区属性
    private int lettersBg;
    /**
     * Each style field stays 0 unless its attribute was given. The constructor treats 0 as "not
     * set" and keeps the inflated view's own look.
     */
    private int lettersTextColor;
    private int lettersTextSize;
    //C区属性
    private int sidebarTextColorNormal;
    private int sidebarTextColorSearch;
    private int sidebarTextColorPressed;
    private int sidebarBg;
    private int sidebarCellSpacing;
    //D区属性
    private int dialogBg;
    private int dialogTextColor;
    private int dialogTextSize;
    //E区属性
    private int firstWordsDialogBg;
    private int firstWordsDialogTextColor;
    private int firstWordsDialogTextSize;

    public SortRecyclerView(Context context) {
        this(context, null);
    }

    public SortRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SortRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Passing defStyleAttr lets a theme attribute supply values that the XML tag leaves out.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SortListView, defStyleAttr, 0);

        // getIndexCount counts only attributes that carry a value, so the loop never visits absent
        // ones and their fields keep 0.
        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.SortListView_letters_bg) {
                lettersBg = typedArray.getColor(attr, getResources().getColor(R.color.sortlist_letters_bg));
            } else if (attr == R.styleable.SortListView_letters_text_color) {
                lettersTextColor = typedArray.getColor(attr, getResources().getColor(R.color.sortlist_letters_text));
            } else if (attr == R.styleable.SortListView_letters_text_size) {
                // The fallback converts 14sp to pixels using the current display metrics, so it
                // scales with font size.
                lettersTextSize = typedArray.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
            } else if (attr == R.styleable.SortListView_sidebar_bg) {
                sidebarBg = typedArray.getResourceId(attr, R.drawable.sortlist_sidebar_background);
            } else if (attr == R.styleable.SortListView_sidebar_text_color_normal) {
                sidebarTextColorNormal = typedArray.getColor(attr, getResources().getColor(R.color.sortlist_sidebar_text_normal));
            } else if (attr == R.styleable.SortListView_sidebar_text_color_search) {
                sidebarTextColorSearch = typedArray.getColor(attr, getResources().getColor(R.color.sortlist_sidebar_text_search));
            } else if (attr == R.styleable.SortListView_sidebar_text_color_pressed) {
                sidebarTextColorPressed = typedArray.getColor(attr, getResources().getColor(R.color.sortlist_sidebar_text_pressed));
            } else if (attr == R.styleable.SortListView_sidebar_cell_spacing) {
                sidebarCellSpacing = typedArray.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
            } else if (attr == R.styleable.SortListView_dialog_bg) {
                dialogBg = typedArray.getResourceId(attr, R.drawable.sortlist_show_head_toast_bg);
            } else if (attr == R.styleable.SortListView_dialog_text_color) {
                dialogTextColor = typedArray.getColor(attr, getResources().getColor(R.color.sortlist_dialog_text));
            } else if (attr == R.styleable.SortListView_dialog_text_size) {
                dialogTextSize = typedArray.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()));
            } else if (attr == R.styleable.SortListView_firstwords_dialog_bg) {
                firstWordsDialogBg = typedArray.getResourceId(attr, R.drawable.sortlist_first_word_bg);
            } else if (attr == R.styleable.SortListView_firstwords_dialog_text_color) {
                firstWordsDialogTextColor = typedArray.getColor(attr, getResources().getColor(R.color.sortlist_firstwords_dialog_text));
            } else if (attr == R.styleable.SortListView_firstwords_dialog_text_size) {
                firstWordsDialogTextSize = typedArray.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics()));
            }
        }
        // Recycling must come after every read, since the TypedArray cannot be used afterward.
        typedArray.recycle();

        // Attaching to this makes the inflated children part of this view, which the findViewById
        // calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.sortlist_recycler_layout, this, true);

        catalogView = findViewById(R.id.catalog);
        sideBar = findViewById(R.id.sidrbar);
        dialogView = findViewById(R.id.dialog);
        if (lettersBg != 0) {
            catalogView.setBackgroundColor(lettersBg);
        }
        if (lettersTextColor != 0) {
            catalogView.setTextColor(lettersTextColor);
        }

        if (lettersTextSize != 0) {
            // The size is already in pixels from getDimensionPixelSize, so PX prevents a second
            // scaling.
            catalogView.setTextSize(TypedValue.COMPLEX_UNIT_PX, lettersTextSize);
        }

        if (dialogBg != 0) {
            dialogView.setBackgroundResource(dialogBg);
        }
        if (dialogTextSize != 0) {
            dialogView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dialogTextSize);
        }
        if (dialogTextColor != 0) {
            dialogView.setTextColor(dialogTextColor);
        }
        // The side bar shows the touched letter in this view.
        sideBar.setTextView(dialogView);
        sideBar.setStyle(sidebarCellSpacing, sidebarTextColorNormal, sidebarTextColorSearch, sidebarTextColorPressed, sidebarBg);
        sideBar.setOnTouchingLetterChangedListener(this);

        recyclerView = findViewById(R.id.recycler_view);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // Every scroll refreshes the header, so it keeps following the first visible row.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateCatalogLetter();
            }
        });

        searchEditView = findViewById(R.id.searchEditView);
        searchEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering reports back through a SingleObserver. Errors and the subscription are
                // ignored, so a failed filter leaves the list and header as they were.
                adapter.filterDataNotify(s.toString(), new SingleObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Object o) {
                        // Refreshing first lets updateCatalogLetter read the filtered list rather
                        // than stale positions.
                        adapter.onRefreshCurrent();
                        updateCatalogLetter();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
            }
        });
    }

    public void updateCatalogLetter() {
        // The position is -1 when no row is visible, for example after a filter matches nothing.
        // The header is then hidden instead of reading a missing item.
        if (layoutManager.findFirstVisibleItemPosition() >= 0) {
            catalogView.setVisibility(View.VISIBLE);
            catalogView.setText(adapter.getItemByPosition(layoutManager.findFirstVisibleItemPosition()).getSortItemFirstWordLetter_());
        } else {
            catalogView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTouchingLetterChanged(String letter) {
        // The adapter returns -1 when no item has that letter, and the list then stays put.
        // Otherwise an offset of 0 puts the letter's first item at the top.
        int position = adapter.getPositionForSection(letter.charAt(0));
        if (position != -1) {
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    @Override
    public void onTouchedUpLetter(String letter, int line, int paddingHorizontal, int lineHeight) {
        // line, paddingHorizontal and lineHeight from the side bar only place the dialog next to
        // the released row.
        if (firstWordsEnabled) {//如果展示首字筛选框，则显示
            Map<String, Integer> map = getFirstWordPositions(letter);
            showFirstWordsDialog(map, line, paddingHorizontal, lineHeight);
        }
    }

    public void setAdapter(SortRecyclerAdapter adapter) {
        // The letter style goes to the adapter before it is attached, so its section headers look
        // like the header view here.
        adapter.setLettersAttr(lettersBg, lettersTextColor, lettersTextSize);
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
        // Registering this view routes adapter clicks through the two callbacks below to the outer
        // listener.
        this.adapter.setOnRecyclerViewItemClickListener(this);
    }

    @Override
    public void onRecyclerViewItemClick(View v, Object model, int position) {
        if (itemClickListener != null) {
            // The model is cast to ISortModel, and the click is dropped when no listener is set.
            itemClickListener.onItemClick(v, (ISortModel) model, position);
        }
    }

    @Override
    public void onRecyclerViewItemLongClick(View v, Object model, int position) {
        if (itemClickListener != null) {
            itemClickListener.onItemLongClick(v, (ISortModel) model, position);
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * setOnItemClickListener takes this type raw, so Item is not checked against the adapter's
     * models.
     */
    public interface OnItemClickListener<Item extends ISortModel> {

        void onItemClick(View v, Item model, int position);

        void onItemLongClick(View v, Item model, int position);
    }

    public void setShowFirstWordsByLetter(boolean firstWordsEnabled) {
        this.firstWordsEnabled = firstWordsEnabled;
    }

    /**
     * Maps the first character of each matching item's filter text to the index of its earliest
     * item in adapter.getList(). Later duplicates are skipped. Example: for letter "Z", items 4
     * "Zebra", 5 "zoo" and 6 "Zinc" give {"Z":4, "z":5}. An empty letter gives an empty map.
     */
    public Map<String, Integer> getFirstWordPositions(String letter) {
        Map<String, Integer> map = new HashMap<>();
        if (TextUtils.isEmpty(letter))
            return map;
        for (int i = 0; i < adapter.getList().size(); i++) {
            ISortModel model = (ISortModel) adapter.getList().get(i);
            if (letter.equals(model.getSortItemFirstWordLetter_())) {
                // Filter text must be non-empty for items with this letter, or substring throws.
                String firstWord = model.getFilterText_().substring(0, 1);
                if (!map.containsKey(firstWord)) {
                    // These indices go straight to scrollToPositionWithOffset from the dialog, so
                    // they must match the list's displayed positions.
                    map.put(firstWord, i);
                }
            }
        }
        return map;
    }

    public void showFirstWordsDialog(Map<String, Integer> map, int line, int paddingHorizontal, int lineHeight) {
        // Any open dialog is closed first, so each release shows a fresh one. An empty map leaves
        // nothing shown.
        if (firstWordsDialog != null && firstWordsDialog.isShowing()) {
            firstWordsDialog.dismiss();
        }
        if (map.size() > 0) {
            if (firstWordsDialog == null) {
                firstWordsDialog = new FirstWordsDialog(getContext(), firstWordsDialogBg, firstWordsDialogTextColor, firstWordsDialogTextSize, new FirstWordsDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        layoutManager.scrollToPositionWithOffset(index, 0);
                    }
                });
            }
            firstWordsDialog.setWords(map);
            final int gridHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());
            // Words are laid out three per row, and the count is rounded up. Example: 7 words give
            // 7/3 = 2 plus 1 for the remainder, so the height is 3 × 35dp.
            int height = gridHeight * (map.size() / 3 + (map.size() % 3 > 0 ? 1 : 0));
            firstWordsDialog.showAsDropDown(searchEditView, -paddingHorizontal, line * lineHeight + lineHeight / 2 - height / 2, Gravity.RIGHT);
        }
    }
}
