/*
 * Stand-in for rxdownload2's DownloadStatus (zlc.season.rxdownload2), which no registry here
 * serves: the sizes of one download.
 */
package zlc.season.rxdownload2.entity;

import java.util.Locale;

public class DownloadStatus {
    /**
     * True when the server gave no length, so no share can be computed.
     */
    public boolean isChunked;
    private long totalSize;
    private long downloadSize;

    public DownloadStatus(boolean isChunked, long downloadSize, long totalSize) {
        this.isChunked = isChunked;
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    /**
     * 0 to 100.
     */
    public int getPercent100() {
        return totalSize <= 0 ? 0 : (int) (downloadSize * 100 / totalSize);
    }

    /**
     * The share as text, e.g. "45.20%".
     */
    public String getPercent() {
        double percent = totalSize <= 0 ? 0 : downloadSize * 100.0 / totalSize;
        return String.format(Locale.US, "%.2f%%", percent);
    }

    /**
     * e.g. "1.20MB/3.40MB".
     */
    public String getFormatStatusString() {
        return formatSize(downloadSize) + "/" + formatSize(totalSize);
    }

    private static String formatSize(long size) {
        if (size < 1024) return size + "B";
        if (size < 1024 * 1024) return String.format(Locale.US, "%.2fKB", size / 1024.0);
        return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
    }
}
