package com.lorvelia.libbase.adapter.listeners;

import android.graphics.Rect;
import android.view.View;

import com.lorvelia.libbase.adapter.BaseViewHolder;

/**
 * Both old and new bounds are passed, so implementations can compare them, for example to detect a
 * size change.
 */
public interface OnChildLayoutListener<T> {
    /**
     * Called when the layout bounds of a child view have changed.
     *
     * @param view      the child item view
     * @param position the adapter position of this child view
     * @param data     original data
     */
    void onLayoutChange(BaseViewHolder viewHolder, View view, int position, T data, Rect oldRect, Rect newRect);
}
