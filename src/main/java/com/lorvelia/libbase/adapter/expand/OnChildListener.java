package com.lorvelia.libbase.adapter.expand;

/**
 * Receives a child row click as a group index and a child index.
 */
public interface OnChildListener {
    void onChildClick(final int groupPosition, final int childPosition);
}
