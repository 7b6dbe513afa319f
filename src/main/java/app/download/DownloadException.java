package app.download;

/**
 * Why parsing or downloading a video task failed.
 */
public class DownloadException extends Exception {
    public DownloadException(String message) {
        super(message);
    }
}
