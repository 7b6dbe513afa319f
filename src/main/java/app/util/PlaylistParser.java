/*
 * Flattens an HLS playlist into text whose URIs are absolute and adds up its segment durations in
 * seconds. The playlist text comes from getMimeType, or is fetched through HttpHelper.fetchText
 * from the URL in getTitle when empty. A master playlist's first variant is followed recursively,
 * with a visited set carried through so a variant pointing back to an earlier URL stops the walk.
 * Tag lines are kept with KEY and MAP URIs rewritten, and segment lines are resolved against the
 * playlist URL.
 */
package app.util;

import android.text.TextUtils;

import app.download.task.DownloadInfo;

import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class PlaylistParser {

    /**
     * Starts the recursion with an empty visited set.
     */
    public static ParseResult parsePlaylist(DownloadInfo downloadInfo) throws IOException {
        return parsePlaylist(downloadInfo, new HashSet<String>());
    }

    private static ParseResult parsePlaylist(DownloadInfo downloadInfo, Set<String> visited) throws IOException {

        // Records the URL before any fetch, so a variant resolving to this same URL is caught by
        // the contains check below.
        visited.add(String.valueOf(downloadInfo.getTitle()));
        String referrer = downloadInfo.getMimeType();
        String playlistUrl = downloadInfo.getTitle();
        if (TextUtils.isEmpty(referrer)) {
            referrer = HttpHelper.fetchText(downloadInfo.getTitle());
        }
        try {
            // A text over 3379200 characters gives duration 0 and empty content.
            if (referrer.length() > 3379200) {
                return new ParseResult(0, "");
            }
        } catch (Exception e) {

        }
        StringBuilder baseFile = new StringBuilder();
        double totalLength = 0;
        String[] lines = referrer.split("\n");
        // Set by #EXT-X-STREAM-INF so the following line is read as the variant URI.
        boolean nextLine = false;
        for (String line : lines) {
            line = line.trim();
            if (nextLine) {
                // A tag where a variant URI was expected, or an already visited URL, returns this
                // text unchanged with duration 0. Otherwise only this first variant is followed,
                // and its result replaces this playlist's.
                if (line.startsWith("#")) {
                    return new ParseResult(0, referrer);
                } else {
                    URL url = new URL(new URL(playlistUrl), line);
                    if (visited.contains(url.toString())) {
                        return new ParseResult(0, referrer);
                    }
                    DownloadInfo downloadInfo1 = new DownloadInfo();
                    downloadInfo1.setTitle(url.toString());
                    return parsePlaylist(downloadInfo1, visited);
                }
            } else if (line.startsWith("#")) {
                if (line.startsWith("#EXT-X-STREAM-INF")) {
                    nextLine = true;
                    continue;
                } else if (line.startsWith("#EXTINF:")) {
                    // #EXTINF:1.00000,
                    int commaIndex = line.indexOf(",");
                    // "#EXTINF:" is eight characters, so the number starts at index 8. For
                    // "#EXTINF:1.00000," the comma is at 15 and substring(8, 15) gives "1.00000".
                    // A comma at or before 8, or none (-1), makes the number run to line end.
                    if (commaIndex <= 8) commaIndex = line.length();
                    try {
                        totalLength += Double.parseDouble(line.substring(8, commaIndex).trim());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        // A bad number abandons the rewrite, returning duration 0 and the original
                        // text.
                        return new ParseResult(0, referrer);
                    }
                } else if (line.startsWith("#EXT-X-KEY")) {
                    // #EXT-X-KEY:METHOD=AES-128,URI="abcdef"
                    if (!line.contains("URI=")) {
                    } else {
                        // For METHOD=AES-128,URI="k.key",IV=0x1, the tail from URI= is split at
                        // commas and only the part holding URI= is used. Stripping its quotes
                        // gives k.key, which is resolved against the playlist URL.
                        String tmp = line.substring(line.indexOf("URI="));
                        if (tmp.contains(",")) {
                            String[] p = tmp.split(",");
                            for (String x : p) {
                                if (x.contains("URI=")) {
                                    String old = x.replaceAll("URI=", "");
                                    old = old.replaceAll("\"", "");
                                    // A value starting with "http" is kept. String.replace swaps
                                    // every occurrence of the relative value in the line, leaving
                                    // the quotes around it.
                                    if (old.startsWith("http")) {
                                    } else {
                                        String newUrl = new URL(new URL(playlistUrl), old).toString();
                                        line = line.replace(old, newUrl);
                                    }
                                }
                            }
                        } else {
                            String old = tmp.replaceAll("URI=", "");
                            old = old.replaceAll("\"", "");
                            if (old.startsWith("http")) {
                            } else {
                                String newUrl = new URL(new URL(playlistUrl), old).toString();
                                line = line.replace(old, newUrl);
                            }
                        }
                    }
                } else if (line.startsWith("#EXT-X-MAP")) {
                    // #EXT-X-MAP:URI="abcdef"
                    if (!line.contains("URI=")) {
                    } else {
                        // Applies the same URI rewrite as for #EXT-X-KEY to the initialization
                        // segment named by #EXT-X-MAP.
                        String tmp = line.substring(line.indexOf("URI="));
                        if (tmp.contains(",")) {
                            String[] p = tmp.split(",");
                            for (String x : p) {
                                if (x.contains("URI=")) {
                                    String old = x.replaceAll("URI=", "");
                                    old = old.replaceAll("\"", "");
                                    if (old.startsWith("http")) {
                                    } else {
                                        String newUrl = new URL(new URL(playlistUrl), old).toString();
                                        line = line.replace(old, newUrl);
                                    }
                                }
                            }
                        } else {
                            String old = tmp.replaceAll("URI=", "");
                            old = old.replaceAll("\"", "");
                            if (old.startsWith("http")) {
                            } else {
                                String newUrl = new URL(new URL(playlistUrl), old).toString();
                                line = line.replace(old, newUrl);
                            }
                        }
                    }
                }
                // Every tag line, rewritten or not, is kept in order; the STREAM-INF line itself
                // was skipped by the continue above.
                baseFile.append(line).append("\n");
            } else {
                // Drops blank lines. A relative segment such as seg1.ts under .../v/index.m3u8
                // resolves to .../v/seg1.ts.
                if (line.isEmpty()) continue;
                if (!line.startsWith("http")) {
                    line = new URL(new URL(playlistUrl), line).toString();
                }
                try {
                    // Once the output passes 33792000 characters, the loop stops: later lines are
                    // dropped, while durations already summed stay in the total.
                    if (baseFile.length() > 33792000) break;
                } catch (Exception e) {

                }
                baseFile.append(line).append("\n");
            }
        }
        return new ParseResult(totalLength, baseFile.toString());
    }

    /**
     * Holds the summed duration and the text; its package-private fields are set only in the
     * constructor.
     */
    public static class ParseResult {

        String content;
        double duration;

        public ParseResult(double duration, String content) {
            this.duration = duration;
            this.content = content;
        }

        public String getContent() {
            return content;
        }

        public double getDuration() {
            return duration;
        }
    }
}
