/*
 * Callback a LoadMoreRecyclerViewContainer uses to start page loads; it calls canLoadMore first,
 * then onLoadMore.
 */
package com.norvano.czyp.ui.base.widget.rvloadmore;

public interface LoadMoreHandler {

    /**
     * Asked before each load; false skips it.
     */
    boolean canLoadMore();

    /**
     * Starts loading the next page; report the end with loadMoreFinish or loadMoreError on the
     * container.
     */
    void onLoadMore(LoadMoreEvent event);
}
