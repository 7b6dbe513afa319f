package browser.api;

/**
 * What a touch on a web view hit, as BrowserView.getMyHitTestResult hands it out.
 */
public interface HitTestResult {
}
