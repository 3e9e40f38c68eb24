/*
 * Flattens a list of Group objects into RecyclerView rows: each group is one row, followed by its
 * children only while it is expanded. getItemCount counts those rows, and getPosition2 maps a row
 * back to a group index and a child index (-1 for the group row). That mapping drives the view
 * type, binding and clicks. A click on a group row flips its expand flag, refreshes everything and
 * reports through onGroupStateChange; a click on a child row goes to onChildClick.
 */
package com.lorvelia.libbase.adapter.expand;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvelia.libbase.adapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseExpandableAdapter<P, C> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Never null: the constructors create it, and notifyClearAllAndInsertData only clears and
     * refills it, so the caller's list is not held.
     */
    protected List<Group<P, C>> mDataList;

    protected Context mContext;

    protected String TAG = getClass().getSimpleName();

    /**
     * getItemViewType returns only these two values, so onCreateChildView always receives
     * ITEM_TYPE_CHILD as its childType.
     */
    protected static final int ITEM_TYPE_GROUP = -201;
    protected static final int ITEM_TYPE_CHILD = -202;

    public BaseExpandableAdapter(Context context) {
        mDataList = new ArrayList<>();

        this.mContext = context;
    }

    public BaseExpandableAdapter(Context context, List<Group<P, C>> dataList) {
        mDataList = new ArrayList<>();

        this.mContext = context;
        if (dataList != null) {
            mDataList.addAll(dataList);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;

        if (viewType == ITEM_TYPE_GROUP) {
            viewHolder = new BaseViewHolder(mContext, onCreateGroupView(parent));
        } else {
            viewHolder = new BaseViewHolder(mContext, onCreateChildView(parent, viewType));
        }
        onViewHolderCreateComplete(viewHolder, viewType);
        return viewHolder;
    }

    protected void onViewHolderCreateComplete(BaseViewHolder viewHolder, int viewType) {
        viewHolder.itemView.setOnClickListener(v -> {
            // The position is read at click time, not bind time, because rows shift when groups
            // open or close.
            final int position = viewHolder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            int[] p1 = getPosition2(position);
            if (p1[1] < 0) {
                mDataList.get(p1[0]).setExpand(!mDataList.get(p1[0]).expand());
                // A full refresh is used because toggling changes the row count by the group's
                // child count.
                notifyDataSetChanged();
                onGroupStateChange(p1[0], mDataList.get(p1[0]).expand());
            } else {
                onChildClick(p1[0], p1[1]);
            }
        });
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int[] p1 = getPosition2(position);
        if (p1[1] < 0) {
            onGroupBindViewHolder(holder, p1[0], mDataList.get(p1[0]).group());
        } else {
            onChildBindViewHolder(holder, p1[0], p1[1], mDataList.get(p1[0]).children().get(p1[1]));
        }
    }

    @Override
    public final int getItemCount() {
        int size = 0;

        // Each group adds one row, plus its children when expanded; null children count as none.
        // For example, an expanded group with 2 children and a collapsed one give 1+2+1 = 4.
        for (Group<P, C> item : mDataList) {
            ++size;

            if (item.expand()) {
                List<C> children = item.children();
                size += children == null ? 0 : children.size();
            }
        }

        return size;
    }

    @Override
    public final int getItemViewType(int position) {
        int[] p1 = getPosition2(position);
        return p1[1] < 0 ? ITEM_TYPE_GROUP : ITEM_TYPE_CHILD;
    }

    protected abstract void onGroupBindViewHolder(BaseViewHolder holder, int groupPosition, P group);

    protected abstract void onChildBindViewHolder(BaseViewHolder holder, int groupPosition, int childPosition, C child);

    public abstract View onCreateGroupView(ViewGroup parent);

    public abstract View onCreateChildView(ViewGroup parent, int childType);

    public void onGroupStateChange(int groupPosition, boolean expanded) {

    }

    public void onChildClick(final int groupPosition, final int childPosition) {

    }

    protected View inflateItemView(int layoutId, ViewGroup parent) {
        // attachToRoot is false so RecyclerView attaches the view itself while parent still
        // supplies the layout params.
        return LayoutInflater.from(mContext).inflate(layoutId, parent, false);
    }

    public void notifyClearAllAndInsertData(List<Group<P, C>> dataList) {
        mDataList.clear();
        // Null or empty input leaves the adapter with no rows.
        if (dataList != null && !dataList.isEmpty()) {
            mDataList.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    /**
     * These payload overloads ignore the payloads and do a full bind.
     */
    protected void onGroupBindViewHolder(BaseViewHolder viewHolder, int groupPosition, P group, List<Object> payloads) {
        this.onGroupBindViewHolder(viewHolder, groupPosition, group);
    }

    protected void onChildBindViewHolder(BaseViewHolder viewHolder, int groupPosition, int childPosition, C child, List<Object> payloads) {
        this.onChildBindViewHolder(viewHolder, groupPosition, childPosition, child);
    }

    /**
     * Maps an adapter position to {group index, child index}; the child index is -1 for a group row.
     */
    protected int[] getPosition2(int position) {
        // num counts the rows still to pass, including the target one; position must be below
        // getItemCount or mDataList.get runs past the end.
        int num = position + 1;
        int[] pos = new int[]{0, -1};

        for (int i = 0; num > 0; i++) {
            Group<P, C> group = mDataList.get(i);

            num -= 1;
            // Reaching zero on the group's own row means the target is the group header.
            if (num < 1) {
                pos[0] = i;
                pos[1] = -1;
                break;
            }

            List<C> children = group.children();
            // Same skip rule as getItemCount, so both agree on the row layout.
            if (!group.expand() || children == null || children.isEmpty()) {
                continue;
            }

            int size = children.size();
            num -= size;
            // Zero means the target is the last child; a negative value lies inside. For example,
            // position 1 with 2 children: num 2, then 1, then -1, giving child -1+2-1 = 0.
            if (num == 0) {
                pos[0] = i;
                pos[1] = size - 1;
            } else if (num < 0) {
                pos[0] = i;
                pos[1] = num + size - 1;
            }
        }
        return pos;
    }
}
