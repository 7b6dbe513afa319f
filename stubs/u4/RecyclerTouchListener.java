// Stand-in for DragSelectTouchListener of the DragSelectRecyclerView library (com.michaelflisar.dragselectrecyclerview),
// obfuscated as u4 in the app: after startDragSelection(position), finger moves over the RecyclerView
// select the range from that position to the item under the finger (no auto-scroll here).
package u4;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
    private SelectionManager selectionManager;
    private boolean active;
    private int start = RecyclerView.NO_POSITION;
    private int end = RecyclerView.NO_POSITION;
    private int lastStart = RecyclerView.NO_POSITION;
    private int lastEnd = RecyclerView.NO_POSITION;

    public RecyclerTouchListener withSelectionManager(SelectionManager selectionManager) {
        this.selectionManager = selectionManager;
        return this;
    }

    public void startDragSelection(int position) {
        active = true;
        start = position;
        end = position;
        lastStart = position;
        lastEnd = position;
        if (selectionManager != null) {
            selectionManager.onSelectionStarted(position);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return active && rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (!active) {
            return;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    int position = rv.getChildAdapterPosition(child);
                    if (position != RecyclerView.NO_POSITION && position != end) {
                        end = position;
                        notifySelectRangeChange();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                if (selectionManager != null) {
                    selectionManager.onSelectionFinished(end);
                }
                active = false;
                start = end = lastStart = lastEnd = RecyclerView.NO_POSITION;
                break;
        }
    }

    private void notifySelectRangeChange() {
        if (selectionManager == null) {
            return;
        }
        int newStart = Math.min(start, end);
        int newEnd = Math.max(start, end);
        if (newStart > lastStart) {
            selectionManager.onSelectChange(lastStart, newStart - 1, false);
        } else if (newStart < lastStart) {
            selectionManager.onSelectChange(newStart, lastStart - 1, true);
        }
        if (newEnd > lastEnd) {
            selectionManager.onSelectChange(lastEnd + 1, newEnd, true);
        } else if (newEnd < lastEnd) {
            selectionManager.onSelectChange(newEnd + 1, lastEnd, false);
        }
        lastStart = newStart;
        lastEnd = newEnd;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
