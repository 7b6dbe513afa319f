package pool;

/**
 * Pool a MainThreadDispatcher is built with.
 */
public interface BitmapPool {
}
