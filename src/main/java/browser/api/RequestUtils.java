/*
 * Static helper whose parseSource returns null for any request passed to it.
 */
package browser.api;

public final class RequestUtils {

    public static String parseSource(WebRequest request) {
        return null;
    }
}
