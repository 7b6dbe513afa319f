// Stand-in for jeffmony VideoDownloader's VideoTaskItem, under the obfuscated name the callers
// use: one download (a plain file or an m3u8 playlist) and its state, filled in by l4.h_2.
package p4;

public class e_2 {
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

    public e_2(String url, String coverUrl, String title, String groupName) {
        this.url = url;
        this.coverUrl = coverUrl;
        this.title = title;
        this.groupName = groupName;
        this.fileName = title;
    }

    /** Url. */
    public String v() {
        return url;
    }

    /** Title given when the task was made. */
    public String s() {
        return title;
    }

    /** Local file name; "merged.mp4" once a playlist's segments are joined. */
    public String h() {
        return fileName;
    }

    /** Bytes written so far, as text. */
    public String f() {
        return String.valueOf(totalSize);
    }

    /** Percent done, 0..100. */
    public float n() {
        return percent;
    }

    /** Speed text, e.g. "120KB/s". */
    public String q() {
        return speed;
    }

    /** Output file. */
    public String i() {
        return filePath;
    }

    /** Folder holding the task's cache files. */
    public String o() {
        return saveDir;
    }

    /** Finished. */
    public boolean x() {
        return completed;
    }

    /** A plain file (not a playlist), so the output needs no merge. */
    public boolean z() {
        return !hls;
    }
}
