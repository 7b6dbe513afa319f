/*
 * Minimal contract for anything that yields a value of type T on request.
 */
package app.util.lazy;

public interface Lazy<T> {
    T getValue();
}
