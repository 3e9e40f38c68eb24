package com.lorvelia.libbase.adapter.expand;

/**
 * Receives a group's index and its new expanded state after a toggle.
 */
public interface OnGroupListener {
    void onGroupStateChange(final int groupPosition, final boolean expand);
}
