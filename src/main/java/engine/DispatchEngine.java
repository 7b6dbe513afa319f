package engine;

/**
 * Engine a MainThreadDispatcher is built with.
 */
public interface DispatchEngine {
}
