/*
 * Flattens a list of groups into adapter positions: one header followed by that group's children.
 * positionOf walks the groups to map a flat position back to a group and child. getItemCount,
 * getItemViewType and onBindViewHolder all rely on it, so each of them costs a pass over the
 * groups. Subclasses create and bind both kinds of holders and give each group's child count.
 */
package com.youku.phonevideochat.widget.groundrecycleradapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A list of groups, each shown as a header row followed by its child rows. Subclasses make and
 * bind the two kinds of rows and say how many children a group has.
 */
public abstract class GroupRecyclerAdapter<G, GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_CHILD = 2;

    /**
     * Kept by reference, so changes to the caller's list show once the adapter is notified.
     */
    private final List<G> mGroups;
    private OnChildClickListener mOnChildClickListener;

    public GroupRecyclerAdapter(List<G> groups) {
        mGroups = groups;
    }

    protected abstract GVH onCreateGroupViewHolder(ViewGroup parent);

    protected abstract CVH onCreateChildViewHolder(ViewGroup parent);

    protected abstract void onBindGroupViewHolder(GVH holder, int groupPosition);

    protected abstract void onBindChildViewHolder(CVH holder, int groupPosition, int childPosition);

    protected abstract int getChildCount(G group);

    public G getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    public int getGroupCount() {
        return mGroups == null ? 0 : mGroups.size();
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        mOnChildClickListener = listener;
    }

    /** {groupPosition, childPosition} of an adapter position; childPosition -1 for a header. */
    public int[] positionOf(int adapterPosition) {
        // With groups of 2 and 1 children, position 4 skips header 0 and its 2 children, leaving
        // 1. Header 1 then brings it to 0, giving {1, 0}. Positions past the end give {-1, -1}.
        int pos = adapterPosition;
        for (int g = 0; g < getGroupCount(); g++) {
            if (pos == 0) {
                return new int[]{g, -1};
            }
            pos--;
            int count = getChildCount(getGroup(g));
            if (pos < count) {
                return new int[]{g, pos};
            }
            pos -= count;
        }
        return new int[]{-1, -1};
    }

    public boolean isGroup(int adapterPosition) {
        int[] p = positionOf(adapterPosition);
        // A negative position comes back with a negative child index, so it also passes this test.
        return p[0] >= 0 && p[1] < 0;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int g = 0; g < getGroupCount(); g++) {
            // Each group adds its header plus its children.
            count += 1 + getChildCount(getGroup(g));
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return isGroup(position) ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_GROUP ? onCreateGroupViewHolder(parent) : onCreateChildViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final int[] p = positionOf(position);
        // Headers get no click listener. View types keep group holders apart from child holders,
        // so a header never carries a child's listener.
        if (p[1] < 0) {
            onBindGroupViewHolder((GVH) holder, p[0]);
            return;
        }
        onBindChildViewHolder((CVH) holder, p[0], p[1]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnChildClickListener != null) {
                    // The position is looked up again at click time because rows may have moved
                    // since this bind. A negative child index, as for a removed row, is ignored.
                    int[] now = positionOf(holder.getAdapterPosition());
                    if (now[0] >= 0 && now[1] >= 0) {
                        mOnChildClickListener.onChildClick(v, now[0], now[1]);
                    }
                }
            }
        });
    }
}
