package com.lorvelia.libbase.adapter.listeners;

import android.view.View;

import com.lorvelia.libbase.adapter.BaseViewHolder;

/**
 * For a click on a child view inside the item, unlike OnItemClickListener.
 */
public interface OnChildClickListener<T> {

    /**
     * callback
     *
     * @param view      the clicked child view of the item
     */
    void onClick(BaseViewHolder viewHolder, View view, int position, T data);
}
