package com.lorvelia.libbase.adapter.drag;

import androidx.recyclerview.widget.RecyclerView;

/**
 * <pre>
 *     desc: 拖拽回调
 * </pre>
 */
public interface OnAdapterTouchCallback {

    /**
     * Called when a ViewHolder starts being swiped or dragged.
     *
     * @param viewHolder   The ViewHolder which is being interacted by the User.
     * @param actionState  ItemTouchHelper.ACTION_STATE_SWIPE or
     *                     ItemTouchHelper.ACTION_STATE_DRAG.
     */
    void onSelectedChange(RecyclerView.ViewHolder viewHolder, int actionState);

    /**
     * 触发拖动,长按 item 拖动时按照真实的 position 调用
     * @param fromPosition 真实的 position
     * @param targetPosition 真实的 position
     */
    void onMove(RecyclerView recyclerView, int fromPosition, int targetPosition);

    /**
     * item 滑动
     * @param position 真实的 position
     * @param orientation ItemTouchHelper.UP, DOWN, LEFT or RIGHT
     */
    void onSwiped(int position, int orientation);

    /**
     * Returns whether the dragged item may be moved to the position of the target.
     *
     * @param source The ViewHolder which is being dragged by the user.
     * @param target   The ViewHolder over which the currently active item is being
     *                 dragged.
     * @return True if the <code>viewHolder</code> can be moved to the position of the
     * <code>target</code>, false otherwise.
     */
    boolean canMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target,
                    int fromPosition, int targetPosition);

    /**
     * Returns whether a finished swipe is passed on to {@link #onSwiped(int, int)}.
     *
     * @param viewHolder The ViewHolder which is being swiped by the user.
     * @return True if the ViewHolder can be swiped, false otherwise.
     */
    boolean canSwipe(RecyclerView.ViewHolder viewHolder, int position);

    /**
     * Called by the ItemTouchHelper when the user interaction with an element is over
     * and it also completed its animation.
     * <p>
     * This is a good place to clear all changes on the View that was done in
     * {@link #onSelectedChange(RecyclerView.ViewHolder, int)},
     *
     * @param recyclerView The RecyclerView which is controlled by the ItemTouchHelper.
     * @param viewHolder   The View that was interacted by the user.
     */
    void onClearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);
}
