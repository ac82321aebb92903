package com.norvano.czyp.ui.base.widget.rvloadmore;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvano.czyp.R;
import com.norvano.czyp.ui.base.widget.rvheader.RecyclerViewWithHeaderAndFooter;

/**
 * Wraps a RecyclerView (its first RecyclerView child) and asks the LoadMoreHandler for the next
 * page when the last item comes into view. The footer view goes after the items of a
 * RecyclerViewWithHeaderAndFooter, or else after the RecyclerView in this layout.
 */
public class LoadMoreRecyclerViewContainer extends LinearLayout {

    private RecyclerView recyclerView;
    private View loadMoreView;
    /**
     * Set only by useDefaultFooter; a footer set by the caller keeps the look the caller gives it.
     */
    private TextView defaultFooter;
    private LoadMoreHandler loadMoreHandler;

    private boolean autoLoadMore = true;
    private boolean showLoadingForFirstPage;
    private boolean canLoadMoreNoScroll;

    private boolean loading;
    private boolean loadError;
    private boolean hasMore;
    private boolean listEmpty;
    /**
     * False until the first page is reported.
     */
    private boolean pageReported;

    private final Runnable noScrollCheck = new Runnable() {
        @Override
        public void run() {
            if (isLastItemVisible()) {
                tryToPerformLoadMore();
            }
        }
    };

    public LoadMoreRecyclerViewContainer(Context context) {
        super(context);
    }

    public LoadMoreRecyclerViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RecyclerView) {
                recyclerView = (RecyclerView) getChildAt(i);
                break;
            }
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // dx and dy are both 0 when a layout, not a scroll, changed the items in view.
                boolean scrolled = dx != 0 || dy != 0;
                if (!loadError && (scrolled ? autoLoadMore : canLoadMoreNoScroll) && isLastItemVisible()) {
                    tryToPerformLoadMore();
                }
            }
        });
    }

    /**
     * Pull-to-refresh asks its child whether it can scroll; the answer is the RecyclerView's.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        return recyclerView != null ? recyclerView.canScrollVertically(direction) : super.canScrollVertically(direction);
    }

    public void useDefaultFooter() {
        TextView footer = (TextView) LayoutInflater.from(getContext())
                .inflate(R.layout.common_load_more_footer, recyclerView, false);
        setLoadMoreView(footer);
        defaultFooter = footer;
        updateFooter(null);
    }

    public void setLoadMoreView(View view) {
        loadMoreView = view;
        defaultFooter = null;
        if (recyclerView instanceof RecyclerViewWithHeaderAndFooter) {
            ((RecyclerViewWithHeaderAndFooter) recyclerView).addFooterView(view);
        } else {
            addView(view);
        }
        // A tap on the footer retries after an error, and loads when loading is not automatic.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadError || !autoLoadMore) {
                    tryToPerformLoadMore();
                }
            }
        });
    }

    public View getLoadMoreView() {
        return loadMoreView;
    }

    public void setLoadMoreHandler(LoadMoreHandler loadMoreHandler) {
        this.loadMoreHandler = loadMoreHandler;
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /**
     * Whether the default footer shows its loading text before the first page is reported.
     */
    public void setShowLoadingForFirstPage(boolean showLoadingForFirstPage) {
        this.showLoadingForFirstPage = showLoadingForFirstPage;
        updateFooter(null);
    }

    /**
     * Whether the next page is also asked for when the items do not fill the view, so it cannot
     * be scrolled.
     */
    public void setCanLoadMoreNoScroll(boolean canLoadMoreNoScroll) {
        this.canLoadMoreNoScroll = canLoadMoreNoScroll;
    }

    /**
     * Reports the end of a load, the first page's included.
     *
     * @param emptyResult the list has no items at all
     * @param hasMore     another page may follow
     */
    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        loading = false;
        loadError = false;
        listEmpty = emptyResult;
        pageReported = true;
        this.hasMore = hasMore;
        updateFooter(null);
        if (canLoadMoreNoScroll && hasMore) {
            post(noScrollCheck);
        }
    }

    public void loadMoreError(int errorCode, String errorMessage) {
        loading = false;
        loadError = true;
        updateFooter(errorMessage);
    }

    private void tryToPerformLoadMore() {
        if (loading || !hasMore || loadMoreHandler == null || !loadMoreHandler.canLoadMore()) {
            return;
        }
        loading = true;
        loadError = false;
        updateFooter(null);
        loadMoreHandler.onLoadMore(new LoadMoreEvent(loadMoreView));
    }

    private boolean isLastItemVisible() {
        if (recyclerView == null || recyclerView.getAdapter() == null
                || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return false;
        }
        int count = recyclerView.getAdapter().getItemCount();
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        return count > 0 && layoutManager.findLastVisibleItemPosition() >= count - 1;
    }

    private void updateFooter(String errorMessage) {
        if (defaultFooter == null) {
            return;
        }
        int text;
        if (loading) {
            text = R.string.load_more_loading;
        } else if (loadError) {
            text = R.string.load_more_error;
        } else if (hasMore) {
            text = R.string.load_more_idle;
        } else if (!pageReported) {
            defaultFooter.setVisibility(showLoadingForFirstPage ? View.VISIBLE : View.GONE);
            defaultFooter.setText(R.string.load_more_loading);
            return;
        } else if (listEmpty) {
            defaultFooter.setVisibility(View.GONE);
            return;
        } else {
            text = R.string.load_more_no_more;
        }
        defaultFooter.setVisibility(View.VISIBLE);
        if (loadError && errorMessage != null) {
            defaultFooter.setText(errorMessage);
        } else {
            defaultFooter.setText(text);
        }
    }
}
