/*
 * Offers a static init hook whose body is empty.
 */
package app.extension.bridge;

public final class ChannelCompat {
    public static void init() {
    }
}
