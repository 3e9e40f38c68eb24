/*
 * Passes RecyclerView drag and swipe gestures from ItemTouchHelper on to an
 * OnAdapterTouchCallback. Two flags, changeable after construction, decide whether long-press drag
 * and item-view swipe start. Allowed directions come from the layout manager: a grid drags in all
 * four directions and never swipes, while a linear list drags along its orientation and swipes
 * across it. A move or swipe is forwarded only when canMove or canSwipe approves it. Selection and
 * clear events are forwarded around the base class's own handling.
 */
package com.lorvelia.libbase.adapter.drag;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * <pre>
 *     desc: 处理 adapter 拖拽回调
 * </pre>
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private OnAdapterTouchCallback mCallback;

    /**
     * Both flags start false, so with the one-argument constructor neither gesture starts until a
     * setter enables it.
     */
    private boolean canDrag = false;

    private boolean canSwipe = false;

    public ItemTouchCallback(OnAdapterTouchCallback callback) {
        this.mCallback = callback;
    }

    public ItemTouchCallback(OnAdapterTouchCallback callback, boolean enableDrag, boolean enableSwipe) {
        this.mCallback = callback;
        this.canDrag = enableDrag;
        this.canSwipe = enableSwipe;
    }

    /**
     * 设置是否可以拖拽
     */
    public void setDragEnable(boolean b) {
        this.canDrag = b;
    }

    /**
     * 设置是否可以滑动
     */
    public void setSwipeEnable(boolean b) {
        this.canSwipe = b;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return canDrag;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return canSwipe;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0;
        int swipeFlags = 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManager == null) {
            return 0;
        }

        // Grid is tested first because GridLayoutManager is a subclass of LinearLayoutManager and
        // would otherwise take the linear branch.
        if (layoutManager instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                    ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = 0;
        } else if (layoutManager instanceof LinearLayoutManager) {
            // For a vertical list this gives drag UP|DOWN and swipe LEFT|RIGHT; any other layout
            // manager leaves both at 0, so nothing moves.
            int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            } else if (orientation == LinearLayoutManager.VERTICAL) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Raw adapter positions are passed on unchanged and can be NO_POSITION (-1) while a layout
        // is pending.
        int fromPosition = source.getAdapterPosition();
        int targetPosition = target.getAdapterPosition();
        if (mCallback != null
                && mCallback.canMove(recyclerView, source, target, fromPosition, targetPosition)) {
            mCallback.onMove(recyclerView, fromPosition, targetPosition);
            // Returning true tells ItemTouchHelper the move happened, so the receiver's onMove
            // must already have moved the data and notified the adapter.
            return true;
        }
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (mCallback != null && mCallback.canSwipe(viewHolder, direction)) {
            mCallback.onSwiped(viewHolder.getAdapterPosition(), direction);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // IDLE is not forwarded, so the receiver only hears when a drag or swipe starts; the end
        // arrives through clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && mCallback != null) {
            mCallback.onSelectedChange(viewHolder, actionState);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The base class's view reset runs first, so onClearView sees the restored view.
        super.clearView(recyclerView, viewHolder);
        if (mCallback != null) {
            mCallback.onClearView(recyclerView, viewHolder);
        }
    }
}
