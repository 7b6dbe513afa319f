/*
 * Shows one fixed-size page of a shared list by offsetting each adapter position by pageIndex
 * times pageSize; binding, item count and item ids all use that same offset.
 */
package app.paging;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import holder.BindingHolder;
import holder.PageHost;

import java.util.List;

public class PageAdapter<T> extends RecyclerView.Adapter<BindingHolder> {
    private List<T> items;
    private int pageSize;
    private int pageIndex;

    public PageAdapter(PageHost lifecycleProvider, List<T> items, int index, int pageSize) {
        this.items = items;
        this.pageSize = pageSize;
        this.pageIndex = index;
    }

    @Override
    public void onBindViewHolder(BindingHolder holder, int position) {
        // Maps the page-local position to a list index: with pageSize 10 on pageIndex 2, position
        // 3 binds items.get(23).
        int index = position + (pageIndex * pageSize);
        holder.bind(holder, items.get(index), index);
    }

    @Override
    public BindingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        throw new NullPointerException();
    }

    @Override
    public int getItemCount() {
        // A page is full only if items remain past its end, otherwise it holds the rest: 25 items
        // with pageSize 10 give 10 on page 1 and 25 - 20 = 5 on page 2. pageIndex * pageSize must
        // stay within the list size or the count goes negative.
        return items.size() > (pageIndex + 1) * pageSize ? pageSize : items.size() - pageIndex * pageSize;
    }

    @Override
    public long getItemId(int position) {
        return position + (pageIndex * pageSize);
    }
}
