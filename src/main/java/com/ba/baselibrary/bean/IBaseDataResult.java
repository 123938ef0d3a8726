package com.ba.baselibrary.bean;

/**
 * 数据访问结果接口
 */

public interface IBaseDataResult {
    /**
     * 消息
     * @return
     */
    String getMessage_();

    /**
     * 状态码
     * @return
     */
    int getStatus_();
}
