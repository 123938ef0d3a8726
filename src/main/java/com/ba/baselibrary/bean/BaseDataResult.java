/*
 * Holds the server's msg and status fields, mapped by Gson through their SerializedName keys, and
 * exposes them through the IBaseDataResult getters.
 */
package com.ba.baselibrary.bean;

import com.google.gson.annotations.SerializedName;

public class BaseDataResult implements IBaseDataResult {

    //服务器返回的数据
    @SerializedName("msg")
    String message;
    @SerializedName("status")
    int status=-1;

    @Override
    public String getMessage_() {
        return message;
    }

    @Override
    public int getStatus_() {
        return status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
