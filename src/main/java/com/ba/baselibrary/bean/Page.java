/*
 * Gson-mapped page of items in which each IPage getter ending in an underscore returns the same
 * field as its plain getter, so both spellings always agree. The list field has no SerializedName,
 * so Gson fills it from the JSON key list by field name; it is public and has no setter. All
 * values come straight from the server: nothing recomputes totalPage from totalRow and pageSize or
 * checks lastPage against pageNumber.
 */
package com.ba.baselibrary.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Page<Item> implements IPage<Item> {
    /**
     * Stays null when the JSON has no list key.
     */
    public List<Item> list;
    @SerializedName("pageNumber")
    int pageNumber;//页码
    @SerializedName("lastPage")
    boolean lastPage;
    @SerializedName("pageSize")
    int pageSize;
    @SerializedName("totalPage")
    int totalPage;
    @SerializedName("totalRow")
    int totalRow;
    @SerializedName("firstPage")
    boolean firstPage;


    /**
     * Returns the field itself, so changes the caller makes to the list change this page.
     */
    @Override
    public List<Item> getList_() {
        return list;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    @Override
    public int getPageNumber_() {
        return pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    @Override
    public int getPageSize_() {
        return pageSize;
    }

    public int getTotalPage() {
        return totalPage;
    }

    @Override
    public int getTotalPage_() {
        return totalPage;
    }

    public int getTotalRow() {
        return totalRow;
    }

    @Override
    public int getTotalRow_() {
        return totalRow;
    }

    public boolean isFirstPage() {
        return firstPage;
    }

    @Override
    public boolean isFirstPage_() {
        return firstPage;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    @Override
    public boolean isLastPage_() {
        return lastPage;
    }

    public void setFirstPage(boolean firstPage) {
        this.firstPage = firstPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public void setTotalRow(int totalRow) {
        this.totalRow = totalRow;
    }
}
