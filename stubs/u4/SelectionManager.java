// Stand-in for DragSelectionProcessor of the DragSelectRecyclerView library (com.michaelflisar.dragselectrecyclerview),
// obfuscated as u4 in the app: turns a drag range into selection updates according to a mode.
package u4;

import java.util.HashSet;
import java.util.Set;

public class SelectionManager {

    public enum SelectionMode {
        /** The first item's state decides: it is toggled, and every dragged item gets its new state;
         *  items left again by the drag go back to the state they had before. */
        FirstItemDependentToggleAndUndo
    }

    public interface SelectionCallbacks {
        void updateSelection(int start, int end, boolean select, boolean reverseSelection);

        Set<Integer> getSelection();

        boolean isSelected(int position);
    }

    private final SelectionCallbacks callbacks;
    private SelectionMode mode = SelectionMode.FirstItemDependentToggleAndUndo;
    private HashSet<Integer> original;
    private boolean firstWasSelected;

    public SelectionManager(SelectionCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public SelectionManager withMode(SelectionMode mode) {
        this.mode = mode;
        return this;
    }

    void onSelectionStarted(int start) {
        original = new HashSet<>(callbacks.getSelection());
        firstWasSelected = original.contains(start);
        callbacks.updateSelection(start, start, !firstWasSelected, true);
    }

    void onSelectChange(int start, int end, boolean isSelected) {
        for (int i = start; i <= end; i++) {
            boolean state = isSelected ? !firstWasSelected : original.contains(i);
            if (callbacks.isSelected(i) != state) {
                callbacks.updateSelection(i, i, state, false);
            }
        }
    }

    void onSelectionFinished(int end) {
        original = null;
    }
}
