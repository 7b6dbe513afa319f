package browser.api;

import android.net.Uri;

import java.util.Map;

/**
 * A resource request made by a web view, independent of the engine.
 */
public interface WebRequest {
    String getMethod();

    Map<String, String> getRequestHeaders();

    Uri getUrl();

    boolean hasGesture();

    boolean isForMainFrame();

    boolean isRedirect();

    /**
     * Where the request came from, as RequestUtils.parseSource works it out.
     */
    String getSource();
}
