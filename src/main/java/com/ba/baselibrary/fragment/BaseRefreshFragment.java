/*
 * Puts a SwipeRefreshLayout inside BaseFragment's content container and inflates the subclass
 * layout inside it. onBindView first lets BaseFragment inflate activity_base_refresh, then sets up
 * the refresh view and inflates getBaseRefreshLayoutRes into it. Both a pull gesture and the first
 * loadData call onRefreshData. Subclasses stop the spinner with setRefreshing(false).
 */
package com.ba.baselibrary.fragment;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ba.baselibrary.R;

/**
 * <p>在{@link BaseFragment}的基础上集成了{@link SwipeRefreshLayout}，可以进行下拉刷新</p>.
 */
public abstract class BaseRefreshFragment extends BaseFragment {
    public static final String TAG = BaseRefreshFragment.class.getSimpleName();
    public SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected int getBaseLayoutRes() {
        return R.layout.activity_base_refresh;
    }

    protected abstract int getBaseRefreshLayoutRes();

    public void initRefreshView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.colorRefresh1),
                getResources().getColor(R.color.colorRefresh2),
                getResources().getColor(R.color.colorRefresh3));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshData();
            }
        });
        // The spinner comes to rest 24 dp below the top, converted to pixels for the current
        // screen density.
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));
        // Points the current container at the refresh view, so the next inflate in onBindView
        // lands inside it.
        mCurentContainerView = swipeRefreshLayout;
    }

    @Override
    protected void initView(View view) {


    }

    @Override
    protected void loadData() {
        // isFirstLoad returns true by default. Override it to return false to skip the automatic
        // refresh when the view is created.
        if (isFirstLoad()) {
            setRefreshing(true);
            onRefreshData();
        }
    }

    @Override
    public void onBindView(LayoutInflater inflater, View view) {
        super.onBindView(inflater, view);
        initRefreshView(view);
        getLayoutInflater().inflate(getBaseRefreshLayoutRes(), mCurentContainerView, true);
    }

    public abstract boolean isCanChildScrollUp();

    /**
     * 刷新数据操作，子类继承实现
     */
    public abstract void onRefreshData();

    /**
     * 设置是否显示下拉刷新view
     *
     * @param isRefreshing
     */
    public void setRefreshing(boolean isRefreshing) {
        // The field is null until onBindView has found the view, so calls made before that do
        // nothing.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(isRefreshing);
        }
    }

    public boolean isFirstLoad() {
        return true;
    }
}
