package com.lorvelia.libbase.adapter.listeners;

import android.view.View;

import com.lorvelia.libbase.adapter.BaseViewHolder;

/**
 * The return value reports whether the long click was handled.
 */
public interface OnChildLongClickListener<T> {

    /**
     * callback
     *
     * @param view      item's child item view
     * @param data     original data
     */
    boolean onLongClick(BaseViewHolder viewHolder, View view, int position, T data);
}
