/*
 * Contract for handing out objects and taking them back for reuse.
 */
package app.pool;

public interface Pool<T extends Poolable<T>> {
    void release(T element);

    T acquire();
}
