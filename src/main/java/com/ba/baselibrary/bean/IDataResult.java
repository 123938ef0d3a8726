package com.ba.baselibrary.bean;

import java.util.List;

/**
 * 数据访问结果接口
 */

public interface IDataResult<Result > extends  IBaseDataResult {

    /**
     * 访问结果
     * @return
     */
    Result getResult_();
    /**
     * 访问结果集
     * @return
     */
    List<Result> getResults_();

}
