package com.lorvelia.libbase.adapter.listeners;

import android.view.View;

import com.lorvelia.libbase.adapter.BaseViewHolder;

/**
 * Current scroll offsets come first, then the previous ones; the argument order matters.
 */
public interface OnChildScrollListener<T> {
    /**
     * Called when the scroll position of a child view has changed.
     *
     * @param view      the child itemView
     */
    void onScroll(BaseViewHolder viewHolder, View view, int position, T data, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
}
