package model;

/**
 * Markers of the resource kinds the video downloader tells apart.
 */
public class UrlConstants {
    /** Found in a playlist's address; also the task type of a playlist. */
    public static final String M3U8 = "m3u8";
}
