/*
 * Static methods that take a BridgeHost and never use it. The two getters return fixed non-null
 * strings, and getEmptyList returns the literal text of an empty JSON array, so callers can use
 * either result without a null check.
 */
package app.search;

/**
 * BridgeHost 的空实现集合。
 */
public final class LogStub {

    public static void reset(JsBridge.BridgeHost host) {
        // no-op
    }

    public static void debug(JsBridge.BridgeHost host, String tag) {
        // no-op
    }

    public static void info(JsBridge.BridgeHost host, String tag) {
        // no-op
    }

    public static void warn(JsBridge.BridgeHost host, String tag) {
        // no-op
    }

    public static void error(JsBridge.BridgeHost host, String tag) {
        // no-op
    }

    public static void clear(JsBridge.BridgeHost host) {
        // no-op
    }

    public static void init(JsBridge.BridgeHost host) {
        // no-op
    }

    public static String getText(JsBridge.BridgeHost host) {
        return "";
    }

    public static String getEmptyList(JsBridge.BridgeHost host) {
        return "[]";
    }
}
