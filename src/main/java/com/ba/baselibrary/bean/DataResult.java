/*
 * Adds a generic single result and a result list to the inherited status and message, read from
 * the JSON keys result and results. Either may be null when its key is missing, and the overridden
 * getters return the same inherited fields.
 */
package com.ba.baselibrary.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataResult<Result> extends BaseDataResult implements IDataResult<Result> {


    @SerializedName("result")
    Result result;
    @SerializedName("results")
    List<Result> results;

    @Override
    public String getMessage_() {
        return message;
    }

    @Override
    public Result getResult_() {
        return result;
    }

    @Override
    public List<Result> getResults_() {
        return results;
    }

    @Override
    public int getStatus_() {
        return status;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public void setResults(List<Result> results) {
        this.results = results;
    }
}
