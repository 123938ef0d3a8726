/*
 * Read-only view of one page of results with its paging numbers and first or last flags.
 */
package com.ba.baselibrary.bean;

import java.util.List;

public interface IPage<Item> {
    int getPageNumber_();

    int getPageSize_();

    List<Item> getList_();

    int getTotalPage_();

    int getTotalRow_();

    boolean isFirstPage_();

    boolean isLastPage_();
}
