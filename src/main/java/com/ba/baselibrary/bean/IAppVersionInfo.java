package com.ba.baselibrary.bean;

import android.os.Parcelable;

/**
 * 软件升级信息接口
 */
public interface IAppVersionInfo extends Parcelable {

    /**
     * 版本号
     * @return
     */
    int getAppVersionCode_();
    /**
     * 版本名
     * @return
     */
    String getAppVersionName_();
    /**
     * 升级信息
     * @return
     */
    String getAppVersionMsg_();

    /**
     * 升级信息标题
     * @return
     */
    String getAppVersionTitle_();
    /**
     * 升级软件大小
     * @return
     */
    String getAppVersionTargetSize_();
    /**
     * 升级下载地址
     * @return
     */
    String getAppVersionUrl_();

    /**
     * 是否强制升级
     * @return
     */
    boolean getAppVersionForce_();

    /**
     * 是否显示不在提醒复选框
     * @return
     */
    boolean isShowIgnoreVersion_();
}
