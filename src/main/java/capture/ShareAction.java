package capture;

/**
 * The "share" action offered on a finished screen capture; the side menu leaves one in
 * cache.ObjectCache under "share" before it starts the capture.
 */
public class ShareAction {

    public static ShareAction create() {
        return new ShareAction();
    }
}
