/*
 * Unwraps a paged single result: the page's list goes to onResults, and a null page or a null list
 * is reported through the no-data hook.
 */
package com.ba.baselibrary.observer;

import com.ba.baselibrary.bean.IDataResult;
import com.ba.baselibrary.bean.IPage;

/**
 *  数据列表分页
 * @param <Result>
 * @param <Item>
 */
public class PageListResultObserver<Result extends IDataResult<Item>, Item extends IPage> extends DataListResultObserver<Result,Item> {

    @Override
    public void onResult(String message, Item page) {
        super.onResult(message, page);

        if(page ==null||page.getList_()==null){
            showMsgForResultNoData(message);
        }else {

            onResults(message, page.getList_());
        }
    }
}
