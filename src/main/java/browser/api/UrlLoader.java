/*
 * Single-method callback that loads a URI given as a String.
 */
package browser.api;

public interface UrlLoader {
    void loadUrl(String uri);
}
