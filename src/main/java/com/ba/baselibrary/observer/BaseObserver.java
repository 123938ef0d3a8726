/*
 * Base RxJava Observer that logs lifecycle calls and turns failures into a message. onError has
 * the application translate the throwable into text, then onErrorResult notifies the optional
 * listener and shows a short toast. onNext is left to subclasses, and onComplete is also forwarded
 * to the listener.
 */
package com.ba.baselibrary.observer;

import android.text.TextUtils;

import com.ba.baselibrary.BaseApplication;
import com.ba.baselibrary.utils.LogUtils;
import com.ba.baselibrary.utils.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class BaseObserver<T> implements Observer<T> {

    /**
     * Optional; each use checks it for null.
     */
    BaseObserverListener listener;
    public void setBaseObserverListener(BaseObserverListener listener){
        this.listener=listener;
    }
    public BaseObserverListener getBaseObserverListener(){
        return listener;
    }
    @Override
    public void onComplete() {
        LogUtils.d("BaseObserver","onCompleted");
        if(listener!=null){
            listener.onObserverComplete();
        }
    }


    @Override
    public void onSubscribe(Disposable d) {
        LogUtils.d("BaseObserver","onSubscribe");
    }

    @Override
    public void onError(Throwable e) {
        //网络请求
        String errMsg=BaseApplication.getInstance().onNetworkError(e);
        onErrorResult(errMsg);
    }

    /**
     * Subclasses call this directly with their own text. The listener is told first, then the
     * toast shows, and an empty or null message falls back to the fixed network-error text.
     */
    protected void onErrorResult(String errMsg){
        LogUtils.d("BaseObserver","onErrorResult:"+errMsg);
        if(listener!=null){
            listener.onObserverError(errMsg);
        }
        ToastUtils.showShortToast(TextUtils.isEmpty(errMsg)?"网络错误，请重试":errMsg);



    }

    public interface BaseObserverListener {

        public void onObserverComplete();
        public void onObserverError(String error_msg);
    }
}
