package callback;

/**
 * Listener a MainThreadDispatcher is built with.
 */
public interface DispatchListener {
}
