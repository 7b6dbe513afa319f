package capture;

/**
 * The "copy" action offered on a finished screen capture; the side menu leaves one in
 * cache.ObjectCache under "copy" before it starts the capture.
 */
public class CopyAction {

    public static CopyAction create() {
        return new CopyAction();
    }
}
