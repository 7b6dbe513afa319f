/*
 * Gives callers a size-capped pool without exposing its implementation class.
 */
package app.pool;

public class Pools {
    public static <T extends Poolable<T>> Pool<T> createPool(final PoolableManager<T> manager, final int limit) {
        return new FinitePool<>(manager, limit);
    }
}
