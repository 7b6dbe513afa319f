package resolver;

import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Play addresses for sniffed videos. The m3u8 playlist sniffed for a video address is kept here
 * and written to a local file the player opens instead of the address.
 */
public class UrlResolver {

    /** Playlist text by the video address it was sniffed for. */
    private static final Map<String, String> playlists = new ConcurrentHashMap<>();

    /** The playlist kept for the address, or "" when none was kept. */
    public static String resolve(String url) {
        String playlist = playlists.get(url);
        return playlist == null ? "" : playlist;
    }

    /** The address url resolved against base (the page address); an unparsable pair gives url as is. */
    public static String resolve(String url, String base) {
        try {
            return new java.net.URL(new java.net.URL(base), url).toString();
        } catch (Exception e) {
            return url;
        }
    }

    /** Writes the playlist to the cache folder and returns the file's address. */
    public static String toPlayUrl(String playlist) {
        File file = new File(BaseApplication.getAppContext().getCacheDir(),
                "play_" + Integer.toHexString(playlist.hashCode()) + ".m3u8");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(playlist.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return "file://" + file.getAbsolutePath();
    }

    /** Keeps the playlist for the video address and returns the local address to play it from. */
    public static String createPlaylistUrl(String videoUrl, String playlist) {
        playlists.put(videoUrl, playlist);
        return toPlayUrl(playlist);
    }
}
