/*
 * Shows one download record as a row and drives its actions through RxDownload's service. bind
 * stores the record and adapter, then subscribes to status events for the record's URL. Each event
 * goes to DownloadNotificationController, which updates the status text and action button, and to
 * updateProgress. The action button asks the controller which step applies, and the controller
 * calls back into start, pause, cancel or install. The more button offers delete, which removes
 * the record from the adapter list. Every action reads record, so bind must run before any click.
 */
package com.ba.baselibrary.adapter;

import android.Manifest;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.RecyclerView;

import com.ba.baselibrary.R;
import com.ba.baselibrary.utils.AppUtils;
import com.ba.baselibrary.utils.DownloadNotificationController;
import com.ba.baselibrary.utils.LogUtils;
import com.bumptech.glide.Glide;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;

import zlc.season.rxdownload2.RxDownload;
import zlc.season.rxdownload2.entity.DownloadEvent;
import zlc.season.rxdownload2.entity.DownloadRecord;
import zlc.season.rxdownload2.entity.DownloadStatus;
import zlc.season.rxdownload2.function.Utils;

/**
 * <p>功能描述：下载管理Item</p>
 */

public class DownloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    ImageView icon;
    TextView name;
    TextView size;
    TextView percent;
    Button actionButton;
    Button moreButton;
    ProgressBar progress;
    TextView status;
    BaseRecyclerAdapter adapter;
    private RxDownload rxDownload;
    private Context context;
    private DownloadRecord record;
    /**
     * Subscription to the current record's status; it is replaced on each bind and disposed on
     * delete.
     */
    private Disposable statusDisposable;
    private DownloadNotificationController controller;

    /**
     * Each holder inflates its own row and keeps one RxDownload and one
     * DownloadNotificationController, which are reused across every bind.
     */
    public DownloadViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.download_manager_item, parent, false));
        context = itemView.getContext();
        icon = itemView.findViewById(R.id.img);
        percent = itemView.findViewById(R.id.percent);
        progress = itemView.findViewById(R.id.progress);
        size = itemView.findViewById(R.id.size);
        status = itemView.findViewById(R.id.status);
        actionButton = itemView.findViewById(R.id.action);
        name = itemView.findViewById(R.id.name);
        moreButton = itemView.findViewById(R.id.more);
        actionButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        rxDownload = RxDownload.getInstance().context(context);

        controller = new DownloadNotificationController(status, actionButton);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action) {
            // The controller picks the callback from the last event it was given; update and
            // installed do nothing here.
            controller.handleClick(new DownloadNotificationController.Callback() {
                @Override
                public void startDownload() {
                    DownloadViewHolder.this.startDownload();
                }

                @Override
                public void updateDownload() {
                }

                @Override
                public void cancelDownload() {
                    DownloadViewHolder.this.cancelDownload();
                }

                @Override
                public void pauseDownload() {
                    DownloadViewHolder.this.pauseDownload();
                }

                @Override
                public void install() {
                    DownloadViewHolder.this.install();
                }

                @Override
                public void installed() {
                }
            });
        } else if (id == R.id.more) {
            showMoreMenu(v);
        }
    }

    private void deleteRecord() {
        // Once the service delete completes, the status subscription is ended, and the record is
        // removed from the adapter list, which is then fully refreshed.
        rxDownload.deleteServiceDownload(record.getUrl(), true).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                Utils.dispose(statusDisposable);
                adapter.list.remove(record);
                adapter.notifyDataSetChanged();
            }
        });

    }

    private void install() {
        // A null saveName falls back to a fixed default name before the file lookup; the first
        // file from getRealFiles is installed.
        String saveName = record.getSaveName() == null ? "未知应用" : record.getSaveName();
        String savePath = record.getSavePath();

        File[] files = rxDownload.getRealFiles(saveName, savePath);

        AppUtils.installApk(context, files[0]);
    }


    private void pauseDownload() {
        // Pause, like cancel, is fire-and-forget; the resulting status change arrives through the
        // subscription made in bind.
        rxDownload.pauseServiceDownload(record.getUrl()).subscribe();
    }

    private void startDownload() {
        String url = record.getUrl();
        String saveName = record.getSaveName();
        String savePath = record.getSavePath();

        // Storage permission is requested first. A denial throws inside doOnNext, so the stream
        // ends in error, transformService never starts the download and no toast appears; the
        // error consumer ends it quietly.
        RxPermissions.getInstance(context)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (!granted) {
                            throw new RuntimeException("no permission");
                        }
                    }
                })
                .compose(rxDownload.transformService(url, saveName, savePath))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Toast.makeText(context, "下载开始", Toast.LENGTH_SHORT).show();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                    }
                });
    }

    public void bind(DownloadRecord record, BaseRecyclerAdapter adapter, int iconResID) {
        this.record = record;
        this.adapter = adapter;
        // An iconResID of 0 or below, including the default, shows the built-in download icon.
        if (iconResID > 0) {
            Glide.with(context).load(iconResID).into(icon);
        } else {
            icon.setImageResource(R.drawable.ic_file_download);
        }
        name.setText(record.getSaveName());

        //must unBind 避免复用造成的状态混乱
        Utils.dispose(statusDisposable);

        // Every event updates both the controller and the progress views; events with flag 9996
        // also log their error.
        statusDisposable = rxDownload.receiveDownloadStatus(record.getUrl()).subscribe(new Consumer<DownloadEvent>() {
            @Override
            public void accept(DownloadEvent event) {
                if (event.getFlag() == 9996) {
                    LogUtils.w("TAG", event.getError());
                }
                controller.setEvent(event);

                DownloadStatus status = event.getDownloadStatus();
                updateProgress(status);
            }
        });
    }

    private void updateProgress(DownloadStatus status) {
        // Chunked downloads show an indeterminate bar; the long sizes are cast to int for max and
        // progress.
        boolean isChunked = status.isChunked;

        progress.setIndeterminate(isChunked);
        progress.setMax((int) status.getTotalSize());
        progress.setProgress((int) status.getDownloadSize());
        percent.setText(status.getPercent());
        size.setText(status.getFormatStatusString());
    }


    private void cancelDownload() {
        rxDownload.cancelServiceDownload(record.getUrl()).subscribe();
    }


    private void showMoreMenu(View v) {
        // Popup with a single delete entry at position 0, 200 px wide, anchored to the more button
        // and not modal.
        final ListPopupWindow popupWindow = new ListPopupWindow(context);
        popupWindow.setAdapter(new ArrayAdapter<>(context,
                android.R.layout.simple_list_item_1,
                new String[]{"删除"}));
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    deleteRecord();
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow.setWidth(200);
        popupWindow.setAnchorView(v);
        popupWindow.setModal(false);
        popupWindow.show();
    }


}
