package app.grid.span;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid layout manager whose items may cover several cells. Each item asks the SpanSizeLookup for
 * its size as a SpanSize (width = columns, height = rows, both in cells) and is put into the first
 * free place, scanning row by row (column by column for HORIZONTAL). Cells are square unless an
 * aspect ratio (height / width) is set with y2.
 */
public class SpannedGridLayoutManager extends RecyclerView.LayoutManager {

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public interface SpanSizeProvider {
        SpanSize getSpanSize(int position);
    }

    public static class SpanSizeLookup {
        private final SpanSizeProvider provider;

        public SpanSizeLookup(SpanSizeProvider provider) {
            this.provider = provider;
        }

        public SpanSize getSpanSize(int position) {
            if (provider != null) {
                return provider.getSpanSize(position);
            }
            return new SpanSize(1, 1);
        }
    }

    private final Orientation orientation;
    private final int spans;
    private float itemAspectRatio = 1f;
    private SpanSizeLookup spanSizeLookup;
    private int scroll;
    private int contentSize;
    private final List<Rect> itemCells = new ArrayList<>();

    public SpannedGridLayoutManager(Orientation orientation, int spans) {
        if (spans < 1) {
            throw new InvalidLayoutSpansException(spans);
        }
        this.orientation = orientation;
        this.spans = spans;
    }

    /** Sets the cell height as a multiple of the cell width. */
    public void setItemAspectRatio(float aspectRatio) {
        this.itemAspectRatio = aspectRatio;
        requestLayout();
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    private int cellSize() {
        int side = orientation == Orientation.VERTICAL
                ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        return side / spans;
    }

    /** Places every item into cells: x = column, y = row (for HORIZONTAL x is the row). */
    private void computeCells(int itemCount) {
        itemCells.clear();
        SparseArray<boolean[]> taken = new SparseArray<>();
        int lines = 0;
        for (int position = 0; position < itemCount; position++) {
            SpanSize size = spanSizeLookup == null ? new SpanSize(1, 1) : spanSizeLookup.getSpanSize(position);
            int across = size.getWidth();
            int along = size.getHeight();
            if (across < 1 || across > spans) {
                throw new InvalidItemSpanException(across, spans);
            }
            int line = 0;
            int place = -1;
            while (place < 0) {
                for (int i = 0; i + across <= spans && place < 0; i++) {
                    if (isFree(taken, line, i, across, along)) {
                        place = i;
                    }
                }
                if (place < 0) {
                    line++;
                }
            }
            for (int l = line; l < line + along; l++) {
                boolean[] row = taken.get(l);
                if (row == null) {
                    row = new boolean[spans];
                    taken.put(l, row);
                }
                for (int i = place; i < place + across; i++) {
                    row[i] = true;
                }
            }
            lines = Math.max(lines, line + along);
            itemCells.add(new Rect(place, line, place + across, line + along));
        }
        int cell = cellSize();
        int lineSize = orientation == Orientation.VERTICAL ? Math.round(cell * itemAspectRatio) : cell;
        contentSize = lines * lineSize;
    }

    private boolean isFree(SparseArray<boolean[]> taken, int line, int start, int across, int along) {
        for (int l = line; l < line + along; l++) {
            boolean[] row = taken.get(l);
            if (row == null) {
                continue;
            }
            for (int i = start; i < start + across; i++) {
                if (row[i]) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        if (state.getItemCount() == 0) {
            scroll = 0;
            return;
        }
        computeCells(state.getItemCount());
        scroll = Math.max(0, Math.min(scroll, Math.max(0, contentSize - visibleSize())));
        fill(recycler, state);
    }

    private int visibleSize() {
        return orientation == Orientation.VERTICAL
                ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int cell = cellSize();
        int cellAcross = cell;
        int cellAlong = orientation == Orientation.VERTICAL ? Math.round(cell * itemAspectRatio) : cell;
        int visible = visibleSize();
        for (int position = 0; position < itemCells.size() && position < state.getItemCount(); position++) {
            Rect cells = itemCells.get(position);
            int start = cells.top * cellAlong - scroll;
            int end = cells.bottom * cellAlong - scroll;
            if (end < 0 || start > visible) {
                continue;
            }
            View view = recycler.getViewForPosition(position);
            addView(view);
            int width;
            int height;
            int left;
            int top;
            if (orientation == Orientation.VERTICAL) {
                width = cells.width() * cellAcross;
                height = cells.height() * cellAlong;
                left = getPaddingLeft() + cells.left * cellAcross;
                top = getPaddingTop() + start;
            } else {
                width = cells.height() * cellAlong;
                height = cells.width() * cellAcross;
                left = getPaddingLeft() + start;
                top = getPaddingTop() + cells.left * cellAcross;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            measureChildWithMargins(view, 0, 0);
            view.measure(View.MeasureSpec.makeMeasureSpec(width - lp.leftMargin - lp.rightMargin, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height - lp.topMargin - lp.bottomMargin, View.MeasureSpec.EXACTLY));
            layoutDecoratedWithMargins(view, left, top, left + width, top + height);
        }
        List<RecyclerView.ViewHolder> scrap = recycler.getScrapList();
        for (int i = scrap.size() - 1; i >= 0; i--) {
            recycler.recycleView(scrap.get(i).itemView);
        }
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == Orientation.VERTICAL;
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == Orientation.HORIZONTAL;
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, contentSize - visibleSize());
        int target = Math.max(0, Math.min(scroll + delta, max));
        int consumed = target - scroll;
        scroll = target;
        fill(recycler, state);
        return consumed;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler, state);
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return scroll;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return contentSize;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return visibleSize();
    }
}
