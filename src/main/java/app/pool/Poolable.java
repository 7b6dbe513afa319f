/*
 * Lets an object link itself into a pool's free list and flag membership.
 */
package app.pool;

public interface Poolable<T> {
    boolean isInPool();
    void setInPool(boolean inPool);
    T getNext();
    void setNext(T next);
}
