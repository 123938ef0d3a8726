/*
 * Lists every download record known to RxDownload in a DownloadAdapter, filling the list from
 * local records instead of a server.
 */
package com.ba.baselibrary.activity;

import android.view.View;

import com.ba.baselibrary.adapter.BaseRecyclerAdapter;
import com.ba.baselibrary.adapter.DownloadAdapter;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.List;

import zlc.season.rxdownload2.RxDownload;
import zlc.season.rxdownload2.entity.DownloadRecord;

/**
 * Description:下载管理，可以直接使用继承至BaseListActivity
 */
public class DownloadManagerActivity extends BaseListActivity {
    @Override
    public BaseRecyclerAdapter initRecyclerAdapter(List list) {
        return new DownloadAdapter(this, list);
    }

    @Override
    public void loadDataByLocalToView() {
        // Replaces dataList with all stored records, refreshes the whole adapter and turns on the
        // empty state when there are no records.
        RxDownload.getInstance().context(this)
                .getTotalDownloadRecords()
                .subscribe(new Consumer<List<DownloadRecord>>() {
                    @Override
                    public void accept(final List<DownloadRecord> downloadRecords) throws Exception {
                        dataList.clear();
                        dataList.addAll(downloadRecords);
                        adapter.notifyDataSetChanged();
                        isEmptyData(dataList.size() == 0);
                    }
                });
    }

    /**
     * Returning false selects the local source read by loadDataByLocalToView; with it,
     * onDataSubscribe returns null.
     */
    @Override
    public boolean isByServer() {
        return false;
    }

    @Override
    public void onRecyclerViewItemClick(View view, Object data, int position) {

    }

    @Override
    public Observable onDataSubscribe() {
        return null;
    }
}
