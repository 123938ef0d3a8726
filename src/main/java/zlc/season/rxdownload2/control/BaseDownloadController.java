/*
 * Drives a download button and its caption text view through a state machine fed by download
 * events. setEvent maps the event's integer flag to one of eleven state objects. setState stores
 * that state and lets it write the button label, the caption and a progress level on the button's
 * top drawable. handleClick forwards a click to whichever Callback method, if any, the current
 * state chooses. The controller holds only the current state and the two views, so a click always
 * acts on the state rendered last.
 */
package zlc.season.rxdownload2.control;

import android.graphics.drawable.LevelListDrawable;
import android.widget.Button;
import android.widget.TextView;

import zlc.season.rxdownload2.entity.DownloadEvent;
import zlc.season.rxdownload2.entity.DownloadStatus;

/**
 * 根据下载事件切换状态，并更新文本和按钮的显示
 */
public class BaseDownloadController {

    /**
     * This field is replaced on every setState, and handleClick delegates to it. It is never null
     * after construction.
     */
    private DownloadState state;

    private TextView textView;
    private Button button;

    public BaseDownloadController(TextView textView, Button button) {
        this.textView = textView;
        this.button = button;

        // The initial status is null, which works because Normal.setText never reads it.
        setState(null, new Normal());
    }


    /**
     * The action depends only on the current state: Started pauses, Paused, Failed and Deleted
     * resume through startDownload, Completed calls install, and Install does nothing.
     */
    public void handleClick(Callback callback) {
        state.handleClick(callback);
    }


    /**
     * Each recognised flag builds a fresh state and renders it with the event's status. An
     * unrecognised flag falls to default and leaves both the state and the views untouched.
     */
    public void setEvent(DownloadEvent downloadEvent) {
        int flag = downloadEvent.getFlag();
        switch (flag) {
            case 9992:
                setState(downloadEvent.getDownloadStatus(), new Started());
                break;
            case 9993:
                setState(downloadEvent.getDownloadStatus(), new Paused());
                break;
            case 9995:
                setState(downloadEvent.getDownloadStatus(), new Completed());
                break;
            case 9996:
                setState(downloadEvent.getDownloadStatus(), new Failed());
                break;
            case 9999:
                setState(downloadEvent.getDownloadStatus(), new Deleted());
                break;
            case 9991:
                setState(downloadEvent.getDownloadStatus(), new Waiting());
                break;
            case 9994:
                setState(downloadEvent.getDownloadStatus(), new Canceled());
                break;
            case 9990:
                setState(downloadEvent.getDownloadStatus(), new Normal());
                break;
            case 9997:
                setState(downloadEvent.getDownloadStatus(), new Install());
                break;

            case 9998:
                setState(downloadEvent.getDownloadStatus(), new Installed());
                break;

            case 9989:
                setState(downloadEvent.getDownloadStatus(), new Update());
                break;

            default:
                break;
        }
    }

    /**
     * The state is assigned before rendering. Canceled, Started, Paused, Failed, Deleted and
     * Install read percentages from downloadStatus, so a null status is only valid for the other
     * five states.
     */
    public void setState(DownloadStatus downloadStatus, DownloadState state) {
        this.state = state;
        state.setText(downloadStatus, textView, button);
    }

    public interface Callback {
        void startDownload();

        void pauseDownload();

        void cancelDownload();

        void updateDownload();

        void install();

        void installed();
    }

    /**
     * Each subclass pairs a click action with how it paints the caption, the button label and the
     * progress level.
     */
    abstract static class DownloadState {
        abstract void handleClick(Callback callback);

        abstract void setText(DownloadStatus downloadStatus, TextView textView, Button button);

        /**
         * Index 1 of getCompoundDrawables is the top drawable. It must be a LevelListDrawable or
         * null, or the cast throws ClassCastException.
         */
        public void updateProgressStatus(int status, Button button) {
            if (button != null) {
                LevelListDrawable topDrawable = (LevelListDrawable) button.getCompoundDrawables()[1];
                if (topDrawable != null) {
                    topDrawable.setLevel(status);
                }
            }
        }
    }


    public static class Waiting extends DownloadState {

        @Override
        void handleClick(Callback callback) {
            callback.cancelDownload();
        }

        @Override
        void setText(DownloadStatus downloadStatus, TextView textView, Button button) {
            button.setText("等待中");
            textView.setText("等待中...");
            // Waiting shows a fixed level 1, the lowest level the scaled in-progress states can
            // reach.
            updateProgressStatus(1,button);
        }
    }

    public static class Canceled extends DownloadState {

        @Override
        void handleClick(Callback callback) {
            callback.startDownload();
        }

        @Override
        void setText(DownloadStatus status, TextView textView, Button button) {
            button.setText("下载");
            textView.setText("下载已取消");
            // Integer math scales percent100 from 0..100 into levels 1..9. For example, 50 gives
            // 50*8/100 = 4, plus 1 = 5, and 100 gives 9.
            updateProgressStatus(status.getPercent100() * 8 / 100 + 1,button);
        }
    }

    public static class Started extends DownloadState {

        @Override
        void handleClick(Callback callback) {
            callback.pauseDownload();
        }

        @Override
        void setText(DownloadStatus status, TextView textView, Button button) {
            button.setText("暂停");
            textView.setText(status.getPercent());
            // This uses the same scale as Canceled. For example, 12 gives 96/100 = 0, plus 1 = 1.
            int scale = status.getPercent100() * 8 / 100 + 1;
            updateProgressStatus(scale == 0 ? 1:scale,button);
        }
    }

    public static class Paused extends DownloadState {

        @Override
        void handleClick(Callback callback) {
            callback.startDownload();
        }

        @Override
        void setText(DownloadStatus status, TextView textView, Button button) {
            button.setText("继续");
            textView.setText("已暂停");
            updateProgressStatus(status.getPercent100() * 8 / 100 + 1,button);
        }
    }

    public static class Completed extends DownloadState {

        @Override
        void handleClick(Callback callback) {
            callback.install();
        }

        @Override
        void setText(DownloadStatus status, TextView textView, Button button) {
            button.setText("安装");
            textView.setText("下载已完成");
            // The fixed level 9 matches what the scaled states reach at 100 percent.
            updateProgressStatus(9,button);
        }
    }

    public static class Failed extends DownloadState {

        @Override
        void handleClick(Callback callback) {
            callback.startDownload();
        }

        @Override
        void setText(DownloadStatus status, TextView textView, Button button) {
            button.setText("继续");
            textView.setText("下载失败");
            updateProgressStatus(status.getPercent100() * 8 / 100 + 1,button);
        }
    }

    public static class Deleted extends DownloadState {

        @Override
        void handleClick(Callback callback) {
            callback.startDownload();
        }

        @Override
        void setText(DownloadStatus status, TextView textView, Button button) {
            button.setText("下载");
            textView.setText("下载已取消");
            updateProgressStatus(status.getPercent100() * 8 / 100 + 1,button);
        }
    }

    public static class Normal extends DownloadState {

        @Override
        void handleClick(Callback callback) {
            callback.startDownload();
        }

        @Override
        void setText(DownloadStatus status, TextView textView, Button button) {
            button.setText("下载");
            textView.setText("");
            // Level 0 sits below every in-progress level.
            updateProgressStatus(0,button);
        }
    }

    public static class Install extends DownloadState {

        @Override
        void handleClick(Callback callback) {
        }

        @Override
        void setText(DownloadStatus status, TextView textView, Button button) {
            button.setText("安装中");
            textView.setText("");
            // Unlike the other scaled states this one has no +1, so levels run 0..8. For example,
            // 100 gives 8.
            updateProgressStatus(status.getPercent100() * 8 / 100, button);
        }
    }


    public static class Installed extends DownloadState {

        @Override
        void handleClick(Callback callback) {
            callback.installed();
        }

        @Override
        void setText(DownloadStatus status, TextView textView, Button button) {
            button.setText("打开");
            textView.setText("");
            // Installed uses the fixed level 11, above the 9 reached at full progress.
            updateProgressStatus(11, button);
        }
    }

    public static class Update extends DownloadState {

        @Override
        void handleClick(Callback callback) {
            callback.updateDownload();
        }

        @Override
        void setText(DownloadStatus status, TextView textView, Button button) {
            button.setText("更新");
            textView.setText("");
            // Update uses the fixed level 10, between the completed level 9 and the Installed
            // level 11.
            updateProgressStatus(10, button);
        }
    }
}
