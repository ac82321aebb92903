/*
 * Carries the container's footer view to the handler, so onLoadMore can reach the view that shows
 * the loading state.
 */
package com.norvano.czyp.ui.base.widget.rvloadmore;

import android.view.View;

/**
 * Passed to LoadMoreHandler.onLoadMore.
 */
public class LoadMoreEvent {

    private final View loadMoreView;

    public LoadMoreEvent(View loadMoreView) {
        this.loadMoreView = loadMoreView;
    }

    /**
     * The container's footer view, may be null when none was set.
     */
    public View getLoadMoreView() {
        return loadMoreView;
    }
}
