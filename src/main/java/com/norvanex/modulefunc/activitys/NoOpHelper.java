/*
 * Offers a static method that returns immediately without doing anything.
 */
package com.norvanex.modulefunc.activitys;

public final class NoOpHelper {
    public static void doNothing() {
        // no-op
    }
}
