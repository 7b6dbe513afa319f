package browser;

/**
 * Told about long presses on a page, so the host can show its own context menu. Coordinates are
 * the touch point in the web view; type is a WebView.HitTestResult type.
 */
public interface ContextMenuListener {
    /**
     * A long press on a link, with the link URL the page reported.
     */
    void onContextMenu(int x, int y, int type, String extra, String url);

    /**
     * A long press on an image or anchor whose target is extra.
     */
    void onMediaLongPress(int x, int y, int type, String extra);
}
