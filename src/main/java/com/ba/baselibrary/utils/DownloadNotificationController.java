/*
 * Drives a download button and its status text from download events. setEvent turns an event's
 * flag into one of the nested state objects, and setState installs that state and lets it write
 * the button label, the status text and a drawable level. Each state pairs that rendering with a
 * click action, so handleClick forwards to whichever Callback method the current state picks. The
 * controller starts in Normal, so handleClick has a state to call from construction on. An event
 * whose flag matches no case leaves the current state and the views unchanged.
 */
package com.ba.baselibrary.utils;

import android.graphics.drawable.LevelListDrawable;
import android.widget.Button;
import android.widget.TextView;

import zlc.season.rxdownload2.entity.DownloadEvent;
import zlc.season.rxdownload2.entity.DownloadStatus;

/**
 * description:这个手机上的下载控制器
 */
public class DownloadNotificationController {

  private TextView textView;
  private Button actionButton;
  /**
   * Current state, replaced by each setState call and read by handleClick.
   */
  private DownloadState state;

  public DownloadNotificationController(TextView textView, Button actionButton) {
    this.textView = textView;
    this.actionButton = actionButton;
    setState(null, new Normal());
  }

  /**
   * Delegates to the current state: for example, Started calls pauseDownload, Waiting calls
   * cancelDownload and Install does nothing.
   */
  public void handleClick(Callback callback) {
    state.handleClick(callback);
  }

  /**
   * Each listed flag builds a fresh state and passes the event's DownloadStatus along. Normal,
   * Waiting, Completed, Update and Installed ignore that status, while the progress states read
   * its percentage.
   */
  public void setEvent(DownloadEvent event) {

    // 下载事件的 flag 值
    switch (event.getFlag()) {
      case 9991:
        setState(event.getDownloadStatus(), new Waiting());
        break;
      case 9992:
        setState(event.getDownloadStatus(), new Started());
        break;
      case 9993:
        setState(event.getDownloadStatus(), new Paused());
        break;
      case 9994:
        setState(event.getDownloadStatus(), new Canceled());
        break;
      case 9995:
        setState(event.getDownloadStatus(), new Completed());
        break;
      case 9996:
        setState(event.getDownloadStatus(), new Failed());
        break;
      case 9997:
        setState(event.getDownloadStatus(), new Install());
        break;
      case 9998:
        setState(event.getDownloadStatus(), new Installed());
        break;
      case 9999:
        setState(event.getDownloadStatus(), new Deleted());
        break;
      case 9990:
        setState(event.getDownloadStatus(), new Normal());
        break;
      case 9989:
        setState(event.getDownloadStatus(), new Update());
        break;
    }
  }

  /**
   * The state is stored before rendering, so a click that arrives after this call already reaches
   * the new state's action. A null status works only for states that don't read it, as the
   * constructor does with Normal.
   */
  public void setState(DownloadStatus status, DownloadState state) {
    this.state = state;
    state.setText(status, textView, actionButton);
  }

  public interface Callback {
    public abstract void cancelDownload();

    public abstract void startDownload();

    public abstract void pauseDownload();

    public abstract void install();

    public abstract void installed();

    public abstract void updateDownload();
  }

  /**
   * Each state supplies how the views look and what a click does; the shared helper maps a level
   * onto the button's drawable.
   */
  abstract static class DownloadState {
    abstract void setText(DownloadStatus status, TextView textView,
                          Button button);

    abstract void handleClick(Callback callback);

    /**
     * Sets the level of the button's top compound drawable (index 1 of getCompoundDrawables is the
     * top slot), which is cast to a LevelListDrawable. A null button or a missing top drawable is
     * skipped. Levels used below are 0 for Normal, 1 for Waiting, 1 to 9 for progress, 9 for
     * Completed, 10 for Update, 11 for Installed and 0 to 8 for Install.
     */
    public void updateProgressStatus(int status, Button actionButton) {
      if (actionButton != null){
        LevelListDrawable drawable = (LevelListDrawable) actionButton.getCompoundDrawables()[1];
        if (drawable != null) {
          drawable.setLevel(status);
        }
      }
    }
  }

  public static class Installed extends DownloadState {
    @Override
    void setText(DownloadStatus status, TextView textView, Button button) {
      button.setText("打开");
      textView.setText("");

      updateProgressStatus(11, button);
    }

    @Override
    void handleClick(Callback callback) {
      callback.installed();
    }
  }

  public static class Install extends DownloadState {
    @Override
    void setText(DownloadStatus status, TextView textView, Button button) {
      button.setText("安装中");
      textView.setText("");

      // Without the +1 used by the progress states, this spans 0 to 8 for a percentage of 0 to
      // 100; at 50 percent, 50 * 8 / 100 gives 4.
      updateProgressStatus(status.getPercent100() * 8 / 100, button);
    }

    /**
     * Clicks are ignored while this state is shown.
     */
    @Override
    void handleClick(Callback callback) {
    }
  }

  public static class Deleted extends DownloadState {
    @Override
    void setText(DownloadStatus status, TextView textView, Button button) {
      button.setText("下载");
      textView.setText("下载已取消");

      //设置大小为1的原因是level 1 是暂停界面
      updateProgressStatus((status.getPercent100() * 8 / 100) + 1, button);
    }

    @Override
    void handleClick(Callback callback) {
      callback.startDownload();
    }
  }

  public static class Completed extends DownloadState {
    @Override
    void setText(DownloadStatus status, TextView textView, Button button) {
      button.setText("安装");
      textView.setText("下载已完成");

      updateProgressStatus(9, button);
    }

    @Override
    void handleClick(Callback callback) {
      callback.install();
    }
  }

  public static class Canceled extends DownloadState {
    @Override
    void setText(DownloadStatus status, TextView textView, Button button) {
      button.setText("下载");
      textView.setText("下载已取消");
      // Same mapping as the other progress states: integer division first, then +1. So 0 percent
      // gives 1, 37 percent gives 296 / 100 = 2 and then 3, and 100 percent gives 9.
      updateProgressStatus((status.getPercent100() * 8 / 100) + 1, button);
    }

    @Override
    void handleClick(Callback callback) {
      callback.startDownload();
    }
  }

  public static class Failed extends DownloadState {
    @Override
    void setText(DownloadStatus status, TextView textView, Button button) {
      button.setText("继续");
      textView.setText("下载失败");
      updateProgressStatus((status.getPercent100() * 8 / 100) + 1, button);
    }

    @Override
    void handleClick(Callback callback) {
      callback.startDownload();
    }
  }

  public static class Paused extends DownloadState {
    @Override
    void setText(DownloadStatus status, TextView textView, Button button) {
      button.setText("继续");
      textView.setText("已暂停");
      updateProgressStatus((status.getPercent100() * 8 / 100) + 1, button);
    }

    @Override
    void handleClick(Callback callback) {
      callback.startDownload();
    }
  }

  public static class Started extends DownloadState {
    @Override
    void setText(DownloadStatus status, TextView textView, Button button) {
      button.setText("暂停");
      // Shows the library's formatted percentage text, while the drawable uses the numeric
      // percentage.
      textView.setText(status.getPercent());
      // For 75 percent, 75 * 8 / 100 is 6, and adding 1 gives level 7; a level of 0 is lifted to
      // 1.
      int level = (status.getPercent100() * 8 / 100) + 1;
      updateProgressStatus(level == 0 ? 1 : level, button);
    }

    @Override
    void handleClick(Callback callback) {
      callback.pauseDownload();
    }
  }

  public static class Waiting extends DownloadState {
    @Override
    void setText(DownloadStatus status, TextView textView, Button button) {
      button.setText("等待中");
      textView.setText("等待中...");
      updateProgressStatus(1, button);
    }

    @Override
    void handleClick(Callback callback) {
      // A click while queued cancels rather than starting again.
      callback.cancelDownload();
    }
  }

  public static class Update extends DownloadState {
    @Override
    void setText(DownloadStatus status, TextView textView, Button button) {
      button.setText("更新");
      textView.setText("");
      updateProgressStatus(10, button);
    }

    @Override
    void handleClick(Callback callback) {
      callback.updateDownload();
    }
  }

  public static class Normal extends DownloadState {
    @Override
    void setText(DownloadStatus status, TextView textView, Button button) {
      button.setText("下载");
      textView.setText("");
      updateProgressStatus(0, button);
    }

    @Override
    void handleClick(Callback callback) {
      callback.startDownload();
    }
  }
}
