package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

/**
 * A RecyclerView adapter over two levels: each group is one header row followed, while the group
 * is expanded, by one row per child. Subclasses supply the groups and bind the rows; the adapter
 * maps flat positions to group and child, and expands or collapses a group when its header is
 * tapped (unless the listener's onGroupClick takes the tap). Groups start expanded, so every child
 * row shows until its group is collapsed.
 *
 * @param <G>  the group type
 * @param <C>  the child type
 * @param <GH> the header holder
 * @param <CH> the child holder
 */
public abstract class GroupedListAdapter<G extends GroupedListAdapter.Group<C>, C,
        GH extends GroupedListAdapter.GroupHolder, CH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** The group side of the data: its children by index. */
    public interface Group<C> {
        boolean hasChildren();

        C getChild(int index);

        int getChildCount();
    }

    /** Clicks on headers and child rows. */
    public interface ExpandableItemListener<G, C> {
        /** After a group was expanded (true) or collapsed (false) by a tap. */
        void onGroupExpanded(G group, boolean isExpand);

        boolean onGroupLongClick(G group);

        /** Returning true takes the tap, so the group is not expanded or collapsed. */
        boolean onGroupClick(G group, boolean isExpand);

        boolean onChildLongClick(G group, C child);

        void onChildClick(G group, C child);
    }

    /** The header holder; told when its group expands or collapses, or is selected. */
    public abstract static class GroupHolder extends RecyclerView.ViewHolder {
        public GroupHolder(@NonNull View itemView) {
            super(itemView);
        }

        protected void onExpandChanged(RecyclerView.Adapter adapter, boolean isExpand) {
        }

        protected void onSelectChanged(RecyclerView.Adapter adapter, boolean selected) {
        }
    }

    private static final int TYPE_GROUP_FLAG = 1 << 30;

    protected ExpandableItemListener<G, C> listener;
    private final Set<G> collapsedGroups = new HashSet<>();

    public abstract int getGroupCount();

    public abstract G getGroup(int groupIndex);

    public abstract GH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GH holder, G group, boolean expanded);

    public abstract void onBindChildViewHolder(CH holder, G group, C child);

    protected int getGroupViewType(G group) {
        return 0;
    }

    protected int getChildViewType(G group, C child) {
        return 0;
    }

    public void setListener(ExpandableItemListener<G, C> listener) {
        this.listener = listener;
    }

    /** The groups shown now that are expanded. */
    public Set<G> getExpandedGroups() {
        Set<G> expanded = new HashSet<>();
        int count = getGroupCount();
        for (int g = 0; g < count; g++) {
            G group = getGroup(g);
            if (isGroupExpanded(group)) {
                expanded.add(group);
            }
        }
        return expanded;
    }

    public boolean isGroupExpanded(G group) {
        return !collapsedGroups.contains(group);
    }

    public void expandGroup(G group) {
        if (collapsedGroups.remove(group)) {
            notifyDataSetChanged();
        }
    }

    public void collapseGroup(G group) {
        if (collapsedGroups.add(group)) {
            notifyDataSetChanged();
        }
    }

    /** Flat position to {groupIndex, childIndex}; childIndex is -1 for the header row. */
    private int[] locate(int position) {
        int count = getGroupCount();
        for (int g = 0; g < count; g++) {
            if (position == 0) {
                return new int[]{g, -1};
            }
            position--;
            G group = getGroup(g);
            if (isGroupExpanded(group)) {
                int children = group.getChildCount();
                if (position < children) {
                    return new int[]{g, position};
                }
                position -= children;
            }
        }
        throw new IndexOutOfBoundsException("position " + position + " past the list");
    }

    @Override
    public int getItemCount() {
        int total = 0;
        int count = getGroupCount();
        for (int g = 0; g < count; g++) {
            total++;
            G group = getGroup(g);
            if (isGroupExpanded(group)) {
                total += group.getChildCount();
            }
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        G group = getGroup(at[0]);
        if (at[1] < 0) {
            return getGroupViewType(group) | TYPE_GROUP_FLAG;
        }
        return getChildViewType(group, group.getChild(at[1]));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if ((viewType & TYPE_GROUP_FLAG) != 0) {
            return onCreateGroupViewHolder(parent, viewType & ~TYPE_GROUP_FLAG);
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        final G group = getGroup(at[0]);
        if (at[1] < 0) {
            final GH groupHolder = (GH) holder;
            final boolean expanded = isGroupExpanded(group);
            onBindGroupViewHolder(groupHolder, group, expanded);
            holder.itemView.setOnClickListener(v -> {
                boolean isExpand = isGroupExpanded(group);
                if (listener != null && listener.onGroupClick(group, isExpand)) {
                    return;
                }
                if (!group.hasChildren()) {
                    return;
                }
                if (isExpand) {
                    collapseGroup(group);
                } else {
                    expandGroup(group);
                }
                groupHolder.onExpandChanged(GroupedListAdapter.this, !isExpand);
                if (listener != null) {
                    listener.onGroupExpanded(group, !isExpand);
                }
            });
            holder.itemView.setOnLongClickListener(v -> listener != null && listener.onGroupLongClick(group));
        } else {
            final C child = group.getChild(at[1]);
            onBindChildViewHolder((CH) holder, group, child);
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onChildClick(group, child);
                }
            });
            holder.itemView.setOnLongClickListener(v -> listener != null && listener.onChildLongClick(group, child));
        }
    }
}
