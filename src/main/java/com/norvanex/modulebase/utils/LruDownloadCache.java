package com.norvanex.modulebase.utils;

import android.util.LruCache;

/**
 * Created with a max size of 1, the smallest the platform accepts; the protected constructor allows creation only from this package
 * or subclasses.
 */
public class LruDownloadCache extends LruCache<String,Object> {

    protected LruDownloadCache() {
        super(1);
    }
}
