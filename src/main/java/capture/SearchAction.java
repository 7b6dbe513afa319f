package capture;

/**
 * The "search" action offered on a finished screen capture; the side menu leaves one in
 * cache.ObjectCache under "search" before it starts the capture.
 */
public class SearchAction {

    public static SearchAction create() {
        return new SearchAction();
    }
}
