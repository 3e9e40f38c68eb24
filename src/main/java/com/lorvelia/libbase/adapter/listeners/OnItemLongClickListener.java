package com.lorvelia.libbase.adapter.listeners;

import com.lorvelia.libbase.adapter.BaseViewHolder;

/**
 * Callback for a row long press, receiving its view holder, position and data item and returning a
 * flag.
 */
public interface OnItemLongClickListener<T> {

    /**
     * callback
     *
     * @param data     original data
     */
    boolean onLongClick(BaseViewHolder viewHolder, int position, T data);
}
