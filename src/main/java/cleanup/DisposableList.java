/*
 * Disposes the held Disposable items from the last index down to 0; on an empty list getLastIndex
 * gives -1, so the loop body never runs.
 */
package cleanup;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

final class DisposableList {

    private final ArrayList<Disposable> items = new ArrayList<>();

    public DisposableList() {
    }

    /**
     * Disposes all items in reverse order.
     */
    public final void disposeAll() {
        for (int index = CollectionsKt.getLastIndex(items); -1 < index; index--) {
            items.get(index).dispose();
        }
    }
}
