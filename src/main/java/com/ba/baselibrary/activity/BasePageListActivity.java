/*
 * Adds page-by-page loading to the list base. Scrolling down to the last item requests the next
 * page, a refresh restarts at page 1, and a footer decoration shows the loading or no-more state.
 * pageNum and getPageSize are passed to onPageSubscribe for each load. load_stutas records whether
 * a load is a refresh or a next page and blocks further scroll requests until onDataListClear or
 * onResultError sets it back to NONE. During a next-page load, onDataListClear keeps the existing
 * rows so the new page is appended.
 */
package com.ba.baselibrary.activity;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ba.baselibrary.conf.Constant;
import com.ba.baselibrary.observer.BaseObserver;
import com.ba.baselibrary.observer.PageListResultObserver;
import com.ba.baselibrary.widget.FooterItemDecoration;

import io.reactivex.Observable;

import java.util.List;

public abstract class BasePageListActivity extends BaseListActivity {
    public static final String TAG = BasePageListActivity.class.getSimpleName();

    /**
     * Values for load_stutas, telling which kind of load is in progress.
     */
    public static final int LOAD_STATUS_NONE = 0;
    public static final int LOAD_STATUS_REFRESH = 1;
    public static final int LOAD_STATUS_NEXTPAGE = 2;

    /**
     * Values for setLoadMoring; LOADING and MORE both show the loading footer, and NONE matches no
     * case and changes nothing.
     */
    public static final int LOAD_MORE_STATUS_NONE = 0;
    public static final int LOAD_MORE_STATUS_LOADING = 1;
    public static final int LOAD_MORE_STATUS_NOMORE = 2;
    public static final int LOAD_MORE_STATUS_MORE = 3;


    FooterItemDecoration footerDecoration;

    /**
     * 1-based page index sent to onPageSubscribe.
     */
    public int pageNum = 1;

    public int load_stutas = LOAD_STATUS_NONE;

    public int getPageSize() {
        return Constant.PAGESIZE;
    }

    public boolean isPaging(){
        return true;
    }

    public void initLoadMoreSet() {
        if(footerDecoration==null)
            footerDecoration= new FooterItemDecoration(mContext);
        recyclerView.addItemDecoration(footerDecoration);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(isPaging()) {
                    // Stays 0 if the layout manager is neither type, which keeps the trigger below
                    // from firing on a list of more than one item.
                    int lastVisibleItem = 0;
                    if (layoutManager instanceof LinearLayoutManager) {
                        lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    } else if (layoutManager instanceof GridLayoutManager) {
                        lastVisibleItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                    }
                    // Example: 20 items with the last visible at index 19 gives 19 >= 19; on a
                    // downward scroll with no load running, pageNum goes from 1 to 2 and page 2 is
                    // requested. dy > 0 ignores upward scrolls.
                    if (lastVisibleItem >= layoutManager.getItemCount() - 1 && dy > 0 && load_stutas == LOAD_STATUS_NONE) {
                        load_stutas = LOAD_STATUS_NEXTPAGE;
                        pageNum++;
                        onLoadData();
                    }
                }
            }
        });


    }

    @Override
    protected void initView() {
        super.initView();
        initLoadMoreSet();

    }

    @Override
    public Observable onDataSubscribe() {
        return onPageSubscribe(pageNum, getPageSize());
    }

    public abstract Observable onPageSubscribe(int pageNum, int pageSize);

    @Override
    public void onResultError(String message) {
        super.onResultError(message);
        // Steps back a failed next page and resets the status, so that a later scroll asks for
        // it again.
        if (load_stutas == LOAD_STATUS_NEXTPAGE)
            pageNum--;
        load_stutas = LOAD_STATUS_NONE;
    }

    @Override
    public void onObserverNoData(String message) {
        super.onObserverNoData(message);
        // Marks "no more" only when earlier pages already filled the list; an empty first page
        // leaves the footer unchanged.
        if (dataList != null && dataList.size() > 0) {
            setLoadMoring(LOAD_MORE_STATUS_NOMORE);
        }
    }

    @Override
    public void onObserverResults(String message, List results) {
        super.onObserverResults(message, results);
        // Example with a page size of 10: 10 results show the loading footer for a further page,
        // and 7 results show "no more".
        if (results != null && results.size() >= getPageSize()) {
            setLoadMoring(LOAD_MORE_STATUS_MORE);
        } else {
            setLoadMoring(LOAD_MORE_STATUS_NOMORE);
        }
    }


    @Override
    public void onRefreshData() {
        // Set before super so that onDataListClear sees a refresh and clears the list; resetting
        // pageNum to 1 restarts paging.
        load_stutas = LOAD_STATUS_REFRESH;
        pageNum = 1;
        setLoadMoring(LOAD_MORE_STATUS_LOADING);
        super.onRefreshData();
    }

    @Override
    public void onDataListClear() {
        // For a next page the old rows stay so the new results are appended; in every case the
        // status goes back to NONE, which re-enables scroll loading.
        if (load_stutas != LOAD_STATUS_NEXTPAGE)
            super.onDataListClear();
        load_stutas = LOAD_STATUS_NONE;
    }

    @Override
    public BaseObserver onDataObserve() {
        // Paged results go through PageListResultObserver, which feeds the onObserver callbacks
        // above.
        return new PageListResultObserver();
    }

    public void setLoadMoring(int loadMoring) {
        // Does nothing until initLoadMoreSet has created the decoration.
        if(footerDecoration!=null)
            switch (loadMoring) {
                case LOAD_MORE_STATUS_LOADING:
                    footerDecoration.setFooterStatus(FooterItemDecoration.FOOTER_STATUS_LOADING);
                    break;
                case LOAD_MORE_STATUS_NOMORE:
                    footerDecoration.setFooterStatus(FooterItemDecoration.FOOTER_STATUS_NOMORE);
                    break;
                case LOAD_MORE_STATUS_MORE:
                    footerDecoration.setFooterStatus(FooterItemDecoration.FOOTER_STATUS_LOADING);
                    break;
            }
    }

}
