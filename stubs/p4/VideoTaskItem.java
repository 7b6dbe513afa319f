// Stand-in for jeffmony VideoDownloader's VideoTaskItem: one download (a plain file or an m3u8
// playlist) and its state, filled in by l4.VideoDownloadManager.
package p4;

public class VideoTaskItem {
    final String url;
    final String coverUrl;
    final String title;
    final String groupName;
    public volatile String fileName;
    public volatile String saveDir;
    public volatile String filePath;
    public volatile float percent;
    public volatile String speed = "";
    public volatile long totalSize;
    public volatile boolean completed;
    public volatile boolean hls;

    public VideoTaskItem(String url, String coverUrl, String title, String groupName) {
        this.url = url;
        this.coverUrl = coverUrl;
        this.title = title;
        this.groupName = groupName;
        this.fileName = title;
    }

    /** Url. */
    public String getUrl() {
        return url;
    }

    /** Title given when the task was made. */
    public String getTitle() {
        return title;
    }

    /** Local file name; "merged.mp4" once a playlist's segments are joined. */
    public String getFileName() {
        return fileName;
    }

    /** Bytes written so far, as text. */
    public String getDownloadSizeString() {
        return String.valueOf(totalSize);
    }

    /** Percent done, 0..100. */
    public float getPercent() {
        return percent;
    }

    /** Speed text, e.g. "120KB/s". */
    public String getSpeedString() {
        return speed;
    }

    /** Output file. */
    public String getFilePath() {
        return filePath;
    }

    /** Folder holding the task's cache files. */
    public String getSaveDir() {
        return saveDir;
    }

    /** Finished. */
    public boolean isCompleted() {
        return completed;
    }

    /** A plain file (not a playlist), so the output needs no merge. */
    public boolean isNonHlsType() {
        return !hls;
    }
}
