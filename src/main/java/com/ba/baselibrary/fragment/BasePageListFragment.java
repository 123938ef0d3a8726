/*
 * Adds page-by-page loading to BaseListFragment. A refresh resets pageNum to 1 and replaces the
 * list. Scrolling to the last item requests pageNum + 1, and the next-page status stops
 * onDataListClear from clearing, so those results are appended. load_stutas blocks a second
 * request while one is running and returns to none when results or an error arrive. A footer
 * decoration shows loading, or no-more when a page comes back short.
 */
package com.ba.baselibrary.fragment;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ba.baselibrary.conf.Constant;
import com.ba.baselibrary.observer.BaseObserver;
import com.ba.baselibrary.observer.PageListResultObserver;
import com.ba.baselibrary.widget.FooterItemDecoration;

import io.reactivex.Observable;

import java.util.List;

/**
 * <p>分页的{@link BaseListFragment}. 一般继承后只需要让子类提供{@link
 * RecyclerView.Adapter}即可. 如有特别需要，可以重写{@link #onBindView(LayoutInflater, View)}等方法进行相关初始化</p>.
 */
public abstract class BasePageListFragment extends BaseListFragment {
    public static final String TAG = "BasePageListFragment";
    public static final int LOAD_STATUS_NONE = 0;
    public static final int LOAD_STATUS_REFRESH = 1;
    public static final int LOAD_STATUS_NEXTPAGE = 2;
    /**
     * Starts at 1. onDataSubscribe passes it together with getPageSize to onPageSubscribe.
     */
    public int pageNum = 1;
    //控制刷新状态
    public int load_stutas = LOAD_STATUS_NONE;
    FooterItemDecoration footerDecoration;

    public int getPageSize() {
        return Constant.PAGESIZE;
    }

    @Override
    public void initRecyclerView() {
        // Created only once, so a view built again gets the same decoration added to its new
        // RecyclerView.
        if (footerDecoration == null)
            footerDecoration = new FooterItemDecoration(mContext);
        recyclerView.addItemDecoration(footerDecoration);
        super.initRecyclerView();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (isPaging()) {
                    int lastVisibleItemPosition = 0;
                    if (layoutManager instanceof LinearLayoutManager) {
                        lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } else if (layoutManager instanceof GridLayoutManager) {
                        lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                    }
                    // Loads only on a downward scroll that shows the last item, and only when no
                    // load is running. Example: with 20 items, reaching position 19 while
                    // scrolling down moves pageNum from 1 to 2 and starts the load.
                    if (lastVisibleItemPosition >= layoutManager.getItemCount() - 1 && dy > 0) {
                        if (load_stutas == LOAD_STATUS_NONE) {
                            load_stutas = LOAD_STATUS_NEXTPAGE;
                            pageNum++;
                            onLoadData();
                        }
                    }
                }
            }
        });
    }

    public abstract Observable onPageSubscribe(int pageNum, int pageSize);

    public boolean isPaging() {
        return true;
    }

    @Override
    public void onObserverNoData(String msg) {
        super.onObserverNoData(msg);
        // When the list is empty the footer is left as it is.
        if (footerDecoration != null)
            if (dataList != null && dataList.size() > 0)
                footerDecoration.setFooterStatus(FooterItemDecoration.FOOTER_STATUS_NOMORE);
    }

    @Override
    public BaseObserver onDataObserve() {
        return new PageListResultObserver<>();
    }

    @Override
    public Observable onDataSubscribe() {
        return onPageSubscribe(pageNum, getPageSize());
    }

    @Override
    public void onDataListClear() {
        // A next-page result keeps the old items so that the new page is appended, and any other
        // result replaces them. In both cases the status returns to none, which lets scrolling
        // request the next page again.
        if (load_stutas != LOAD_STATUS_NEXTPAGE)
            super.onDataListClear();

        load_stutas = LOAD_STATUS_NONE;
    }

    @Override
    public void onObserverResults(String msg, List dataList) {
        super.onObserverResults(msg, dataList);
        if (footerDecoration != null){
            // A page shorter than getPageSize marks the end of the data. Example: with a page size
            // of 20, a page of 7 returned items sets the footer to no-more.
            if (dataList!=null)
                if (dataList.size() < getPageSize() )
                    footerDecoration.setFooterStatus(FooterItemDecoration.FOOTER_STATUS_NOMORE);
        }

    }

    @Override
    public void onRefreshData() {
        // The refresh status also blocks loads started by scrolling until the results arrive.
        load_stutas = LOAD_STATUS_REFRESH;
        pageNum = 1;
        if (footerDecoration != null) {
            footerDecoration.setFooterStatus(FooterItemDecoration.FOOTER_STATUS_LOADING);
        }
        super.onRefreshData();
    }
    @Override
    public void onResultError(String msg) {
        super.onResultError(msg);
        // Steps back a failed next page and resets, so scrolling asks for it again.
        if (load_stutas == LOAD_STATUS_NEXTPAGE)
            pageNum--;
        load_stutas=LOAD_STATUS_NONE;
    }
}
