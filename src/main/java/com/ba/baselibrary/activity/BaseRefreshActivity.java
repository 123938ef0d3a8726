/*
 * Places a SwipeRefreshLayout inside the content container and turns a pull-down into a call to
 * the abstract onRefreshData. setContentViewContainer first builds the base container and then
 * adds the refresh view, choosing between a plain layout and one with a nested scroll view. By
 * default loadData shows the spinner and starts a refresh right away.
 */
package com.ba.baselibrary.activity;

import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ba.baselibrary.R;

/**
 * 刷新基类
 */

public abstract class BaseRefreshActivity extends BaseActivity {
    public SwipeRefreshLayout swipeRefreshLayout;

    public void setRefreshing(boolean isRefreshing) {
        // Safe to call before initRefreshView has run; without a layout the call does nothing.
        if(swipeRefreshLayout!=null){
            swipeRefreshLayout.setRefreshing(isRefreshing);
        }
    }

    public  abstract void onRefreshData();

    @Override
    protected void setContentViewContainer(){
        super.setContentViewContainer();
        initRefreshView();
    }
    public void initRefreshView(){

        // In the nested variant the scroll view becomes mCurentContainerView; otherwise the
        // refresh layout itself does, and snackbars attach there.
        if(isHaveNestedScrollView()){
            getLayoutInflater().inflate(R.layout.activity_base_refresh_nested,mContentContainer,true);
            swipeRefreshLayout=findViewById(R.id.swipe_refresh_layout);
            mCurentContainerView = findViewById(R.id.nested_scroll_view);
        }else {
            getLayoutInflater().inflate(R.layout.activity_base_refresh,mContentContainer,true);
            swipeRefreshLayout=findViewById(R.id.swipe_refresh_layout);
            mCurentContainerView=swipeRefreshLayout;
        }
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorRefresh1),getResources().getColor(R.color.colorRefresh2),getResources().getColor(R.color.colorRefresh3));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshData();
            }
        });
        // Sets the spinner's resting position 24dp from the top; on a screen with density 2 that
        // is 48 pixels.
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));
    }
    public boolean isFirstLoad(){
        return true;
    }
    public boolean isHaveNestedScrollView(){
        return false;
    }
    @Override
    protected void loadData() {

        // Returning false skips the automatic first load, so data arrives only on a manual pull.
        if(isFirstLoad()){
            setRefreshing(true);
            onRefreshData();
        }
    }
}
