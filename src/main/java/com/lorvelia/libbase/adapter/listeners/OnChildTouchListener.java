package com.lorvelia.libbase.adapter.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.lorvelia.libbase.adapter.BaseViewHolder;

/**
 * The return value reports whether this listener handled the touch event.
 */
public interface OnChildTouchListener<T> {

    /**
     * callback
     *
     * @param view      the touched child view of the item
     */
    boolean onChildTouch(BaseViewHolder viewHolder, View view, int position, T data, MotionEvent event);
}
