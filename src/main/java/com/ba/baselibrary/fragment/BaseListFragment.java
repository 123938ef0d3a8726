/*
 * Refreshable list fragment that shows server or local data in a RecyclerView and toggles an empty
 * view. onBindView finds the list widgets inside the refresh layout, and initView sets a layout
 * manager and builds the subclass adapter over dataList. Server results arrive through
 * onObserverResults, which clears the lists, refills them and redraws. Local loads go through
 * loadDataByLocalToView. Each path that changes dataList ends by showing emptyView when the list
 * has no items.
 */
package com.ba.baselibrary.fragment;

import android.app.Service;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ba.baselibrary.R;
import com.ba.baselibrary.adapter.BaseRecyclerAdapter;
import com.ba.baselibrary.observer.BaseObserver;
import com.ba.baselibrary.observer.DataListResultObserver;
import com.ba.baselibrary.utils.RecyclerViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>包含{@link RecyclerView}的{@link BaseRefreshRxFragment}. 一般继承后只需要让子类提供{@link
 * RecyclerView.Adapter}即可. 如有特别需要，可以重写{@link #onBindView(LayoutInflater, View)}等方法进行相关初始化</p>.
 */
public abstract class BaseListFragment extends BaseRefreshRxFragment
        implements
        BaseRecyclerAdapter.OnRecyclerViewItemClickListener {
    public static final String TAG = "BaseListFragment";
    public LinearLayout emptyView;
    public TextView emptyText;
    public BaseRecyclerAdapter adapter;
    /**
     * Passed to initRecyclerAdapter. The code clears and refills this same list object and never
     * reassigns it.
     */
    public List dataList = new ArrayList<>();
    /**
     * Receives the same server items as dataList, but local loads and onDeleteItemInLocal leave it
     * alone, so the two lists can differ.
     */
    public List AlldataList = new ArrayList<>();
    public LinearLayout mListContainer;
    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;

    @Override
    protected int getBaseLayoutRes() {
        return super.getBaseLayoutRes();
    }

    @Override
    protected int getBaseRefreshLayoutRes() {
        return R.layout.activity_base_list;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    /**
     * Runs after onBindView, so recyclerView has already been found. The layout manager is kept in
     * a field so subclasses can use it, as the paging scroll check does.
     */
    @Override
    protected void initView(View view) {
        super.initView(view);
        layoutManager = getLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        initRecyclerView();

    }

    public  void isEmptyData(boolean isEmptyData) {
        if (!isEmptyData) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void initRecyclerView() {
        adapter = initRecyclerAdapter(dataList);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecyclerViewItemClickListener(this);

    }

    @Override
    public void onBindView(LayoutInflater inflater, View view) {
        super.onBindView(inflater, view);
        emptyView = view.findViewById(R.id.emptyView);
        emptyText = view.findViewById(R.id.empty_text);
        recyclerView = view.findViewById(R.id.recycler_view);
        mListContainer = view.findViewById(R.id.list_container_base);


    }

    public abstract BaseRecyclerAdapter initRecyclerAdapter(List dataList);

    @Override
    public boolean isCanChildScrollUp() {
        return false;
    }

    @Override
    public void onRecyclerViewItemLongClick(View itemView, Object itemModel, int position) {
        // The pattern waits 50 ms and then vibrates for 50 ms; -1 means it does not repeat.
        Vibrator vib = (Vibrator) getActivity().getApplication().getSystemService(Service.VIBRATOR_SERVICE);
        vib.vibrate(new long[]{50, 50}, -1);
    }

    @Override
    public abstract void onRecyclerViewItemClick(View itemView, Object itemModel, int position);

    /**
     * 将数据绑定到view,该方法用于从服务器获取数据后的操作
     *
     * @param dataList
     */
    public void bindDataToViewByServer(List<Object> dataList) {
        // Clearing first makes each result replace the old list. A subclass may override
        // onDataListClear to keep the old items and append the new ones.
        onDataListClear();
        this.dataList.addAll(dataList);
        this.AlldataList.addAll(dataList);
        adapter.notifyDataSetChanged();
        isEmptyData(this.dataList.size() == 0);
    }

    /**
     * 将数据绑定到view,该方法用于从本地获取数据后的操作
     *
     */
    @Override
    public void loadDataByLocalToView() {
        onDataListClear();
        // A hook that subclasses override to add items to dataList. It is empty by default, which
        // leaves the list empty and shows the empty view.
        loadDataByLocal();
        adapter.notifyDataSetChanged();
        isEmptyData(this.dataList.size() == 0);
    }

    public void loadDataByLocal() {

    }
    public void onDataListClear() {
        dataList.clear();
        AlldataList.clear();
    }


    @Override
    public void onObserverNoData(String msg) {
    }

    @Override
    public void onObserverRootData(String msg,Object data) {
    }

    @Override
    public void onObserverResults(String msg, List dataList) {
        bindDataToViewByServer(dataList);
    }

    @Override
    public void onResultError(String msg) {
        super.onResultError(msg);
        // After a failed load, the empty view appears only if no earlier data is still on screen.
        isEmptyData(this.dataList.size() == 0);
    }

    @Override
    public BaseObserver onDataObserve() {
        return new DataListResultObserver<>();
    }

    @Override
    public void onSetObserverListener(BaseObserver baseObserver) {
        super.onSetObserverListener(baseObserver);
        ((DataListResultObserver) baseObserver).setDataResultObserverListener(this);
    }

    public void onDeleteItemInLocal(int position) {
        // Removes the item from dataList only. The position must lie within its bounds, or remove
        // throws IndexOutOfBoundsException.
        dataList.remove(position);
        adapter.notifyItemRemoved(position);
        isEmptyData(this.dataList.size() == 0);
    }

    public void setItemTouchHelper(RecyclerViewHelper.ItemTouchListener itemTouchListener) {
        // adapter is assigned only in initView, so call this after initView to pass a non-null
        // adapter.
        RecyclerViewHelper.setItemTouchHelper(mContext, swipeRefreshLayout, recyclerView, dataList, adapter,
                itemTouchListener);
    }

}
