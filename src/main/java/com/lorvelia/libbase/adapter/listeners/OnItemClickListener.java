package com.lorvelia.libbase.adapter.listeners;

import com.lorvelia.libbase.adapter.BaseViewHolder;

/**
 * Callback for a row click, receiving its view holder, position and data item.
 */
public interface OnItemClickListener<T> {

    /**
     * callback
     *
     * @param data     original data
     */
    void onClick(BaseViewHolder viewHolder, int position, T data);
}
