package com.ba.baselibrary.observer;

import com.ba.baselibrary.bean.IDataResult;

/**
 * 数据列表Observer
 * @param <Result>
 * @param <Item>
 */
public class DataListResultObserver<Result extends IDataResult<Item>, Item> extends DataResultObserver<Result,Item> {
}
