package cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide hand-over of objects between screens by key: the side menu puts the screen-capture
 * actions here before it starts ScreenCaptureActivity.
 */
public class ObjectCache {

    private static final Map<String, Object> objects = new HashMap<>();

    public static synchronized void put(String key, Object value) {
        objects.put(key, value);
    }
}
