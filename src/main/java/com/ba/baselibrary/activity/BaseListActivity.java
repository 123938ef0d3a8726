/*
 * List screen over a RecyclerView that fills its adapter from a shared dataList and shows an empty
 * view when the list has no items. Data arrives either from loadDataByLocal on a local refresh or
 * from server results through the DataListResultObserver this class creates. Both paths clear the
 * lists, refill them, notify the adapter and update the empty view. Item clicks go to subclasses,
 * a long press vibrates, and items can be removed locally or handled by a touch helper.
 */
package com.ba.baselibrary.activity;

import android.app.Service;
import android.os.Bundle;
import android.os.Vibrator;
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

public abstract class BaseListActivity extends BaseRefreshRxActivity implements BaseRecyclerAdapter.OnRecyclerViewItemClickListener {

    public static final String TAG = "BaseListActivity";

    public RecyclerView recyclerView;
    public BaseRecyclerAdapter adapter;
    /**
     * 数据列表集合  RecyclerView更新
     */
    public List dataList = new ArrayList();
    /**
     * 全部数据
     */
    public  List AlldataList = new ArrayList<>();

    /**
     * 自定义适配器
     */
    public abstract BaseRecyclerAdapter initRecyclerAdapter(List dataList);

    /**
     * Hook that subclasses use to add items to dataList. It runs after the lists have been
     * cleared.
     */
    public void loadDataByLocal() {

    }

    public LinearLayout emptyView;
    public TextView emptyText;
    public LinearLayout mListContainer;

    @Override
    public void onObserverRootData(String message, Object rootData) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_list);
    }

    @Override
    protected void initView() {
        emptyView = findViewById(R.id.emptyView);
        emptyText = findViewById(R.id.empty_text);
        recyclerView = findViewById(R.id.recycler_view);
        mListContainer = findViewById(R.id.list_container_base);
        // Kept in a field so subclasses can reach the manager returned by the getLayoutManager
        // hook.
        layoutManager = getLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        initRecyclerView();
    }

    public RecyclerView.LayoutManager layoutManager;

    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(this);
    }

    public void initRecyclerView() {
        //设置数据
        adapter = initRecyclerAdapter(dataList);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecyclerViewItemClickListener(this);
    }

    /**
     * 加载本地数据到界面
     */
    @Override
    public void loadDataByLocalToView() {
        // The lists are cleared first so local data replaces the previous contents instead of
        // being appended to them.
        onDataListClear();
        //加载本地数据
        loadDataByLocal();
        //更新界面
        adapter.notifyDataSetChanged();
        isEmptyData(dataList.size() == 0);
    }
    /**
     * 后台请求数据时，判断数据是否为空，并显示或者不显示对应布局
     */
    public void isEmptyData(boolean isEmptyData) {
        if (isEmptyData) emptyView.setVisibility(View.VISIBLE);
        else emptyView.setVisibility(View.GONE);
    }

    public void onDataListClear() {
        dataList.clear();
        AlldataList.clear();
    }

    @Override
    public BaseObserver onDataObserve() {
        return new DataListResultObserver<>();
    }

    @Override
    public void onObserverNoData(String message) {

    }

    /**
     * Replaces the contents of both lists with the server list, then refreshes the adapter and the
     * empty view.
     */
    public void bindDataToViewByServer(List mDataList) {
        onDataListClear();
        dataList.addAll(mDataList);
        AlldataList.addAll(mDataList);
        adapter.notifyDataSetChanged();
        isEmptyData(dataList.size() == 0);
    }

    @Override
    public abstract void onRecyclerViewItemClick(View v, Object data, int position);

    @Override
    public void onRecyclerViewItemLongClick(View v, Object data, int position) {
        Vibrator vibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
        // With the pattern {50, 50}, the device waits 50 ms and then vibrates for 50 ms. Repeat
        // index -1 plays it once.
        long[] pattern = {50, 50};
        vibrator.vibrate(pattern, -1);
    }

    /**
     * Removes the item from dataList only, so AlldataList still holds it. notifyItemRemoved
     * animates just that row.
     */
    public void onDeleteItemInLocal(int position){
        dataList.remove(position);
        adapter.notifyItemRemoved(position);
        isEmptyData(dataList.size() == 0);
    }


    /**
     * 列表适配器拖动等交互操作辅助类
     */
    public void setItemTouchHelper(RecyclerViewHelper.ItemTouchListener itemTouchListener){
        RecyclerViewHelper.setItemTouchHelper(mContext,swipeRefreshLayout,recyclerView,dataList,adapter,itemTouchListener);
    }

    @Override
    public void onResultError(String message) {
        super.onResultError(message);
        // After an error the empty view reflects whatever data is already shown.
        isEmptyData(dataList.size() == 0);
    }

    @Override
    public void onSetObserverListener(BaseObserver baseObserver) {
        super.onSetObserverListener(baseObserver);
        ((DataListResultObserver)baseObserver).setDataResultObserverListener(this);
    }

    @Override
    public void onObserverResults(String message, List listData) {
        bindDataToViewByServer(listData);
    }
}
