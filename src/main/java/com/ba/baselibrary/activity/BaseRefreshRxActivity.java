/*
 * Connects refreshing to an Rx data load. onRefreshData calls onLoadData, which either subscribes
 * the observer from onDataObserve to the observable from onDataSubscribe or, when isByServer is
 * false, loads local data directly. The listener attached to the observer stops the spinner on
 * error or completion and passes errors to onResultError, which subclasses can override.
 */
package com.ba.baselibrary.activity;

import com.ba.baselibrary.observer.BaseObserver;
import com.ba.baselibrary.observer.DataResultObserver;
import com.ba.baselibrary.utils.LogUtils;

import io.reactivex.Observable;

import java.util.List;

public abstract class BaseRefreshRxActivity extends BaseRefreshActivity implements DataResultObserver.DataResultObserverListener  {

    private static final String TAG = BaseRefreshRxActivity.class.getSimpleName();

    public abstract Observable onDataSubscribe();

    public abstract BaseObserver onDataObserve();
    public abstract void onObserverRootData(String message, Object root);
    public abstract void onObserverResults(String message, List results);
    public abstract void onObserverNoData(String message);
    /**
     * No-op by default; called after the spinner has stopped.
     */
    public void onResultError(String message){

    }

    public boolean isByServer(){
        return true;
    }
    public abstract void loadDataByLocalToView();
    private void loadDataByServer(){
        LogUtils.d(TAG, "loadDataByServer()");
        Observable observable=onDataSubscribe();
        BaseObserver observer= onDataObserve();
        // A null observer or observable throws NullPointerException with a message naming which
        // one was missing.
        if(observer==null){
            throw new NullPointerException("observer is null");
        }
        // The listener is attached before subscribing, so error or completion callbacks that
        // arrive right away still stop the spinner.
        onSetObserverListener(observer);
        if(observable==null){
            throw new NullPointerException("observable is null");
        }
        observable.subscribe(observer);
    }
    public void onLoadData(){
        if(isByServer()){
            loadDataByServer();
        }else {
            loadDataByLocalToView();
            // The local path has no observer to end the refresh, so the spinner is stopped here as
            // soon as the view is filled.
            setRefreshing(false);

        }
    }
    @Override
    public void onRefreshData() {
        onLoadData();
    }
    public void onSetObserverListener(BaseObserver baseObserver) {

        baseObserver.setBaseObserverListener(new BaseObserver.BaseObserverListener() {
            @Override
            public void onObserverError(String message) {
                setRefreshing(false);
                onResultError(message);
            }

            @Override
            public void onObserverComplete() {
                setRefreshing(false);
            }
        });
    }
}
