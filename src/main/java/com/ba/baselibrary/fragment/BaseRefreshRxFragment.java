/*
 * Loads refresh data either from an Rx Observable or from local data, and receives results through
 * DataResultObserverListener callbacks. onRefreshData calls onLoadData, which picks the path by
 * isByServer. The server path takes an observable and an observer from the subclass, stops the
 * spinner on completion or error, lets onSetObserverListener wire the result callbacks and then
 * subscribes.
 */
package com.ba.baselibrary.fragment;

import com.ba.baselibrary.observer.BaseObserver;
import com.ba.baselibrary.observer.DataResultObserver;
import com.ba.baselibrary.utils.LogUtils;

import io.reactivex.Observable;

import java.util.List;

/**
 * <p>在{@link BaseRefreshFragment}的基础上通过{@link Observable}加载数据</p>.
 */
public abstract class BaseRefreshRxFragment extends BaseRefreshFragment
        implements DataResultObserver.DataResultObserverListener {
    public static final String TAG = BaseRefreshRxFragment.class.getSimpleName();

    /**
     * 从服务器加载数据
     *
     */
    private void loadDataByServer() {
        LogUtils.d(TAG, "loadDataByServer()");
        Observable observable = onDataSubscribe();
        BaseObserver observer = onDataObserve();
        // The observer and the observable must both be non-null. If either is missing, a
        // NullPointerException is thrown before anything subscribes.
        if (observer == null) {
            throw new NullPointerException("observer is null");
        }
        observer.setBaseObserverListener(new BaseObserver.BaseObserverListener() {
            @Override
            public void onObserverComplete() {
                setRefreshing(false);
            }

            @Override
            public void onObserverError(String message) {
                setRefreshing(false);
                onResultError(message);
            }
        });
        if (observable == null) {
            throw new NullPointerException("observable is null");
        }
        // Runs before subscribe, so the result callbacks are already in place when the first item
        // arrives.
        onSetObserverListener(observer);
        observable.subscribe(observer);

    }

    /**
     * 刷新数据方法
     */
    public void onLoadData() {
        if (isByServer()) {
            loadDataByServer();
        }else {
            loadDataByLocalToView();
            // The local path stops the spinner as soon as loadDataByLocalToView returns.
            setRefreshing(false);
        }
    }
    @Override
    public void onRefreshData() {
        onLoadData();
    }
    // 子类根据需要继承同时设置true 或者false
    public boolean isByServer() {
        return true;
    }


    public void onResultError(String msg) {
    }

    public void onSetObserverListener(BaseObserver baseObserver) {
    }

    /**
     * 将数据绑定到view
     *
     */
    public abstract void loadDataByLocalToView();

    public abstract BaseObserver onDataObserve();

    public abstract Observable onDataSubscribe();

    @Override
    public abstract void onObserverNoData(String msg);

    @Override
    public abstract void onObserverResults(String msg, List dataList);

    @Override
    public abstract void onObserverRootData(String msg, Object data);

}
