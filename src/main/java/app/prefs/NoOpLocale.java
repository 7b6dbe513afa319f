/*
 * Provides a static method whose call has no effect.
 */
package app.prefs;

public final class NoOpLocale {
    public static void noOp() {
    }
}
