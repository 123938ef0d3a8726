/*
 * Stand-in for rxdownload2's DownloadRecord (zlc.season.rxdownload2), which no registry here
 * serves: one download's url, file name and folder.
 */
package zlc.season.rxdownload2.entity;

public class DownloadRecord {
    private final String url;
    private final String saveName;
    private final String savePath;

    public DownloadRecord(String url, String saveName, String savePath) {
        this.url = url;
        this.saveName = saveName;
        this.savePath = savePath;
    }

    public String getUrl() {
        return url;
    }

    public String getSaveName() {
        return saveName;
    }

    public String getSavePath() {
        return savePath;
    }
}
