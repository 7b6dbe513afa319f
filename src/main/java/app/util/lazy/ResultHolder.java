package app.util.lazy;

/**
 * Marks a function by its result type R.
 */
public interface ResultHolder<R> {
}
