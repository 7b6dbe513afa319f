package task;

/**
 * A group of download tasks, whose items are addressed by index.
 */
public class DownloadGroup {
}
