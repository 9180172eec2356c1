// Stand-in for thoughtbot expandablerecyclerview's adapter: one row per group, followed by its children while
// the group is expanded. Clicking a group row expands or collapses it (children inserted or removed).
package com.thoughtbot.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Unlike the library's adapter, this one has no onSaveInstanceState or onRestoreInstanceState, so
 * expanded groups are not kept across recreation, and it has no setter for an outside group click
 * or expand/collapse listener.
 */
public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int CHILD = 1;
    private static final int GROUP = 2;

    private final List<? extends ExpandableGroup> groups;
    private final Set<ExpandableGroup> expandedGroups = new HashSet<>();

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    private int rowCount(ExpandableGroup group) {
        return 1 + (expandedGroups.contains(group) ? group.getItems().size() : 0);
    }

    /** The group shown at a flat (adapter) position. */
    protected ExpandableGroup groupAt(int flatPosition) {
        for (ExpandableGroup group : groups) {
            if (flatPosition < rowCount(group)) {
                return group;
            }
            flatPosition -= rowCount(group);
        }
        throw new IndexOutOfBoundsException("No row at " + flatPosition);
    }

    /** The child index shown at a flat position, or -1 for a group row. */
    protected int childIndexAt(int flatPosition) {
        for (ExpandableGroup group : groups) {
            if (flatPosition < rowCount(group)) {
                return flatPosition - 1;
            }
            flatPosition -= rowCount(group);
        }
        throw new IndexOutOfBoundsException("No row at " + flatPosition);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (ExpandableGroup group : groups) {
            count += rowCount(group);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return childIndexAt(position) < 0 ? GROUP : CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == GROUP) {
            GVH holder = onCreateGroupViewHolder(parent, viewType);
            holder.setOnGroupClickListener(this::toggleGroup);
            return holder;
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int childIndex = childIndexAt(position);
        if (childIndex < 0) {
            onBindGroupViewHolder((GVH) holder, position, groupAt(position));
        } else {
            onBindChildViewHolder((CVH) holder, position, groupAt(position), childIndex);
        }
    }

    /** Whether the group whose row is at this flat position is expanded. */
    public boolean isGroupExpanded(int flatPosition) {
        return expandedGroups.contains(groupAt(flatPosition));
    }

    private boolean toggleGroup(int flatPosition) {
        ExpandableGroup group = groupAt(flatPosition);
        int childCount = group.getItems().size();
        if (expandedGroups.remove(group)) {
            notifyItemRangeRemoved(flatPosition + 1, childCount);
            return false;
        }
        expandedGroups.add(group);
        notifyItemRangeInserted(flatPosition + 1, childCount);
        return true;
    }
}
