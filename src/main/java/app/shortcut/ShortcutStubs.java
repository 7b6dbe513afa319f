/*
 * Provides an init method whose body is empty, so calling it has no effect.
 */
package app.shortcut;

public final class ShortcutStubs {
    public static void init() {
    }
}
