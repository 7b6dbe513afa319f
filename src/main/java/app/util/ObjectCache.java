/*
 * LruCache from String keys to arbitrary Object values, creatable only by subclasses or
 * same-package code.
 */
package app.util;

import android.util.LruCache;

public class ObjectCache extends LruCache<String,Object> {
    protected ObjectCache() {
        super(0);
    }
}
