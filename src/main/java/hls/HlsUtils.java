package hls;

import app.download.task.DownloadInfo;
import app.util.HttpHelper;
import app.util.PlaylistParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import result.TaskResult;

/**
 * Fetches, stores and reads back HLS playlists. Parsing is PlaylistParser's: addresses made
 * absolute, the first variant of a master playlist followed, durations added up.
 */
public class HlsUtils {

    /** Name of the stored playlist in a task's folder. */
    public static final String REMOTE_M3U8 = "remote.m3u8";

    /** Tries the download up to three times (retry counts the attempts already made). */
    public static TaskResult fetch(String url, Map<String, String> headers, int retry) throws IOException {
        String text;
        try {
            text = HttpHelper.fetchTextWithHeaders(url, headers);
        } catch (IOException e) {
            if (retry < 2) {
                return fetch(url, headers, retry + 1);
            }
            throw e;
        }
        return parse(url, text);
    }

    /** Writes the playlist as remote.m3u8 in dir, absolute addresses included. */
    public static void saveToFile(File dir, TaskResult result) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(dir, REMOTE_M3U8))) {
            out.write(result.getContent().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Reads a playlist stored by saveToFile. */
    public static TaskResult parseFile(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return parse(file.toURI().toString(), text);
    }

    private static TaskResult parse(String url, String text) throws IOException {
        DownloadInfo info = new DownloadInfo();
        info.setTitle(url);
        info.setMimeType(text);
        PlaylistParser.ParseResult parsed = PlaylistParser.parsePlaylist(info);
        return new TaskResult(url, parsed.getContent(), parsed.getDuration());
    }
}
