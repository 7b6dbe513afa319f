/*
 * Creates objects when the pool is empty; notified on acquire and release.
 */
package app.pool;

public interface PoolableManager<T extends Poolable<T>> {
    T create();
    void onAcquire(T element);
    void onRelease(T element);
}
