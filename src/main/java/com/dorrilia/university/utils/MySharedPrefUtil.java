/*
 * Saves and reads the scanned unit-code URL and its parsed data through SharedPreferencesUtil.
 * Every call gets the application context from MyApplication, so no activity is held.
 */
package com.dorrilia.university.utils;

import android.content.Context;

import com.ba.baselibrary.utils.SharedPreferencesUtil;
import com.dorrilia.university.config.SharePreFlags;
import com.dorrilia.university.MyApplication;
import com.dorrilia.university.bean.ResultScan;

public class MySharedPrefUtil {

    /**
     * 保存单位码扫描Url
     */
    public static void putScanUnitUrl(String urlString){
        SharedPreferencesUtil.putString(getAppContext(),"", SharePreFlags.FLAG_SCAN_UNIT_URL,urlString);
    }

    /**
     * 获取单位码扫描Url
     */
    public static String getScanUnitUrl(){
        return SharedPreferencesUtil.getString(getAppContext(), "", SharePreFlags.FLAG_SCAN_UNIT_URL, "");
    }

    /**
     * 保存单位码扫描后的解析数据
     */
    public static void putResultScanData(ResultScan resultScan){
        // Stores only the DataEntity part of the result, and resultScan must not be null.
        SharedPreferencesUtil.putObject(getAppContext(),"",resultScan.getData());
    }

    /**
     * 取出单位码扫描后的解析数据
     */
    public static ResultScan.DataEntity getResultScanData(){
        // DataEntity is an inner class, so building one needs an outer ResultScan instance. The
        // returned object is cast back to DataEntity.
        return (ResultScan.DataEntity)SharedPreferencesUtil.getObject(getAppContext(),"",new ResultScan().new DataEntity());
    }

    /**
     * 获取app的context上下文对象
     */
    public static Context getAppContext(){
        // The application context outlives any activity, so it is safe to pass to static
        // preference helpers.
        return MyApplication.getInstance().getApplicationContext();
    }
}
