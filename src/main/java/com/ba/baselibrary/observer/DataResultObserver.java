/*
 * Observer for IDataResult replies that dispatches on the status code. In onNext, a null reply
 * becomes an error. A status equal to Constant.GETDATA_OK first passes the whole reply to
 * onRootData and then calls onResult for a single item, onResults for a list, or the no-data hook
 * when both are absent. Any other status goes to the application's error hook and then to
 * onErrorResult with the server message. The default hooks forward to an optional
 * DataResultObserverListener; subclasses override onResult or showMsgForResultNoData.
 */
package com.ba.baselibrary.observer;

import com.ba.baselibrary.BaseApplication;
import com.ba.baselibrary.bean.IDataResult;
import com.ba.baselibrary.conf.Constant;
import com.ba.baselibrary.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 返回最原始的数据Observer
 * @param <Result>
 * @param <Item>
 */
public abstract class DataResultObserver<Result extends IDataResult<Item>, Item> extends BaseObserver<Result> {



    /**
     * 返回码封装数据
     */
    public interface DataResultObserverListener{
        public void onObserverRootData(String message,Object root);
        public void onObserverResults(String message,List items);
        public void onObserverNoData(String message);
    }

    DataResultObserverListener dataResultObserverListener;
    public void setDataResultObserverListener(DataResultObserverListener dataResultObserverListener){
        this.dataResultObserverListener=dataResultObserverListener;
    }

    public DataResultObserverListener getDataResultObserverListener(){
        return dataResultObserverListener;
    }

    /**
     * A null list is replaced by an empty one, so the listener never receives null.
     */
    protected void onResults(String message, List<Item> items){
        if(items==null){
            items=new ArrayList<>();
        }
        if(dataResultObserverListener!=null){
            dataResultObserverListener.onObserverResults(message,items);
        }
    }

    /**
     * Empty by default; it is only called with a non-null item, and subclasses override it to use
     * the single result.
     */
    public void onResult(String message, Item item) {
    }

    public void onRootData(String message, Result result){
        if(dataResultObserverListener!=null){
            dataResultObserverListener.onObserverRootData(message,result);
        }
    }
    /**
     * 显示空状态消息
     */
    public void showMsgForResultNoData( String message){
        if(dataResultObserverListener!=null){
            dataResultObserverListener.onObserverNoData(message);
        }
    }

    @Override
    public void onNext(Result response) {
        LogUtils.d("DataResultObserver","onNext");
        if(response==null){
            // An empty message makes BaseObserver fall back to its fixed network-error toast.
            onErrorResult("");
            return;
        }

        if(Constant.GETDATA_OK==response.getStatus_()){
            onRootData(response.getMessage_(),response);
            // When both the single result and the list are present, onResult and onResults each
            // run, in that order.
            if(response.getResult_()==null&&response.getResults_()==null){
                showMsgForResultNoData(response.getMessage_());
            }
            if(response.getResult_()!=null){
                onResult(response.getMessage_(),response.getResult_());
            }
            if(response.getResults_()!=null){
                onResults(response.getMessage_(),response.getResults_());
            }

        }else{
            // The status code is handed to the application before the server's message is shown
            // through onErrorResult.
            BaseApplication.getInstance().onNetworkError(response.getStatus_());
            onErrorResult(response.getMessage_());
        }

    }



}
