/*
 * Singleton marker whose private constructor keeps INSTANCE the only one.
 */
package app.util.lazy;

public final class NoneMarker {
    public static final NoneMarker INSTANCE = new NoneMarker();
    
    private NoneMarker() {
    }
}
