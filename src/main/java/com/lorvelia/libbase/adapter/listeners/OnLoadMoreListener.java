package com.lorvelia.libbase.adapter.listeners;

/**
 * <pre>
 *     desc: load more listener
 * </pre>
 */
public interface OnLoadMoreListener {
    /**
     * Carries no position or data; any paging state must be kept by the implementer.
     */
    void onLoadMore();
}
