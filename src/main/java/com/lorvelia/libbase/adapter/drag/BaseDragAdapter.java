package com.lorvelia.libbase.adapter.drag;

import android.content.Context;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvelia.libbase.adapter.BaseAdapter;
import com.lorvelia.libbase.adapter.BaseViewHolder;

/**
 * Adapter with drag and swipe support through an {@link ItemTouchHelper}.
 */
public abstract class BaseDragAdapter<T> extends BaseAdapter<T> implements OnAdapterTouchCallback{

    private ItemTouchHelper itemTouchHelper;

    private ItemTouchCallback itemTouchCallback;

    public BaseDragAdapter(Context context) {
        super(context);
        // Both flags start false, so neither long-press drag nor swipe works until setEnableDrag
        // or setEnableSwipe turns them on.
        itemTouchCallback = new ItemTouchCallback(this, false, false);
        // One helper and one callback serve the adapter for its lifetime; the setters change the
        // callback's flags in place, so nothing is rebuilt.
        itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
    }

    /**
     * 设置是否可以拖拽
     * @param dragEnable true
     */
    public void setEnableDrag(boolean dragEnable) {
        this.itemTouchCallback.setDragEnable(dragEnable);
    }

    /**
     * 设置是否可以滑动
     * @param swipeEnable true
     */
    public void setEnableSwipe(boolean swipeEnable) {
        this.itemTouchCallback.setSwipeEnable(swipeEnable);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Touch handling only starts once this adapter is set on a RecyclerView.
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * 触发拖动,长按 item 拖动时按照真实的 position 调用
     *
     * @param fromPosition 真实的 position
     * @param targetPosition 真实的 position
     */
    public abstract void onMove2(RecyclerView recyclerView, int fromPosition, int targetPosition);

    /**
     * item 滑动
     *
     * @param position 真实的 position
     */
    public abstract void onSwiped2(int position, int direction);

    /**
     * 使用{@link #onMove2(RecyclerView, int, int)}
     */
    @Override
    public final void onMove(RecyclerView recyclerView, int fromPosition, int targetPosition) {
        // The helper reports adapter positions; getRelativePosition converts them here, so onMove2
        // never sees the raw values.
        onMove2(
                recyclerView,
                getRelativePosition(fromPosition),
                getRelativePosition(targetPosition));
    }

    /**
     * 使用{@link #onSwiped2(int, int)}
     */
    @Override
    public final void onSwiped(int position, int direction) {
        // Same conversion as onMove, so onSwiped2 gets the converted position.
        onSwiped2(getRelativePosition(position), direction);
    }


    /**
     * 使用{@link #canMove2(RecyclerView, RecyclerView.ViewHolder, RecyclerView.ViewHolder, int, int)}
     */
    @Override
    public final boolean canMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target, int fromPosition, int toPosition) {
        // canMove2 gets converted positions, the same ones a following onMove2 would get.
        return canMove2(recyclerView, source, target, getRelativePosition(fromPosition), getRelativePosition(toPosition));
    }

    /**
     * @see ItemTouchHelper#startDrag(RecyclerView.ViewHolder)
     */
    public void startDrag(BaseViewHolder viewHolder) {
        // The enable flags only gate starting on long press or on an item-view swipe, so this can
        // start a drag while long-press drag is off. The movement flags still decide which
        // directions are allowed.
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * @see ItemTouchHelper#startSwipe(RecyclerView.ViewHolder)
     */
    public void startSwipe(BaseViewHolder viewHolder) {
        // Has no effect under a GridLayoutManager, which gets no swipe directions.
        itemTouchHelper.startSwipe(viewHolder);
    }

    /**
     * Returns whether the dragged item may be moved to the position of the target.
     * <p>
     * Default value returns true. You can disable this certain items from moving by returning
     * false.
     *
     * @param source The ViewHolder which is being dragged by the user.
     * @param target   The ViewHolder over which the currently active item is being
     *                 dragged.
     *
     * @return True if the <code>viewHolder</code> can be moved to the position of the
     * <code>target</code>, false otherwise.
     */
    public boolean canMove2(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target, int fromPosition, int toPosition) {
        // By default any dragged item may pass over any target.
        return true;
    }

    /**
     * Returns whether a finished swipe is passed on to {@link #onSwiped2(int, int)}.
     * <p>
     * Default value returns true. You can disable swiping over certain items.
     *
     * @param viewHolder The ViewHolder which is being swiped by the user.
     *
     * @return True if the ViewHolder can be swiped, false otherwise.
     */
    @Override
    public boolean canSwipe(RecyclerView.ViewHolder viewHolder, int position) {
        // ItemTouchCallback passes the swipe direction as the second argument, not an adapter
        // position.
        return true;
    }

    /**
     * Called by the {@link ItemTouchHelper} when the user interaction with an element is over
     * and it also completed its animation.
     * <p>
     * This is a good place to clear all changes on the View that was done in
     * {@link #onSelectedChange(RecyclerView.ViewHolder, int)},
     *
     * @param recyclerView The RecyclerView which is controlled by the ItemTouchHelper.
     * @param viewHolder   The View that was interacted by the user.
     */
    @Override
    public void onClearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    }

    /**
     * Called when a ViewHolder starts being swiped or dragged.
     *
     * @param viewHolder The ViewHolder which is being interacted by the User.
     * @param actionState {@link ItemTouchHelper#ACTION_STATE_SWIPE} or
     *                    {@link ItemTouchHelper#ACTION_STATE_DRAG}.
     */
    @Override
    public void onSelectedChange(RecyclerView.ViewHolder viewHolder, int actionState) {
    }
}
