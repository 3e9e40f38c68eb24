package com.lorvelia.libbase.adapter.listeners;

import android.view.View;

import com.lorvelia.libbase.adapter.BaseViewHolder;

/**
 * hasFocus tells whether the child view gained focus or lost it.
 */
public interface OnChildFocusListener<T> {

    /**
     * callback
     *
     * @param view       the child view of the item whose focus changed
     */
    void onFocusChange(BaseViewHolder viewHolder, View view, int position, T data, boolean hasFocus);
}
