/*
 * Keeps released objects on a singly linked free list threaded through the objects themselves,
 * capped at a fixed size, and hands them back on acquire. When the list is empty, acquire asks the
 * manager to create a new object. The manager is told of every accepted release and of every
 * acquire.
 */
package app.pool;

class FinitePool<T extends Poolable<T>> implements Pool<T> {
    private T head;
    private int poolSize;

    private final int maxSize;
    private final boolean unlimited;
    private final PoolableManager<T> manager;

    FinitePool(final PoolableManager<T> manager, final int limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("The pool limit must be > 0");
        }
        this.manager = manager;
        this.maxSize = limit;
        this.unlimited = false;
    }

    @Override
    public void release(T element) {
        if (!element.isInPool()) {
            // When the list is already full the element is not kept, but onRelease still runs for
            // it.
            if (unlimited || poolSize < maxSize) {
                poolSize++;
                element.setNext(head);
                element.setInPool(true);
                head = element;
            }
            manager.onRelease(element);
        } else {
            // A second release of an element that is already pooled only prints a message, so it
            // is never linked twice and onRelease is not called.
            System.out.print("[FinitePool] Element is already in pool: " + element);
        }
    }

    @Override
    public T acquire() {
        T element;
        if (head != null) {
            element = head;
            head = head.getNext();
            poolSize--;
        } else {
            element = manager.create();
        }
        // A null from create is returned as is, without resetting links or calling onAcquire.
        if (element != null) {
            element.setNext(null);
            element.setInPool(false);
            manager.onAcquire(element);
        }
        return element;
    }
}
