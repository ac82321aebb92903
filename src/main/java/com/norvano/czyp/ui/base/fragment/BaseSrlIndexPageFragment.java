/*
 * Adds swipe-to-refresh and automatic load-more on top of the paging base, using a fixed layout
 * that contains a refresh layout, a load-more container and a RecyclerView. The views are looked
 * up from the content view on first use and cached. Content creation wires refresh, load-more,
 * subclass extras and finally retry, in that order. A pull to refresh starts loadFirstPage(false),
 * and reaching the end starts loadOlderPage. Both skip when any load is already running, so two
 * requests never share the page counter.
 */
package com.norvano.czyp.ui.base.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvano.czyp.R;
import com.norvano.czyp.prefs.AppConfig;
import com.norvano.czyp.ui.base.widget.rvloadmore.LoadMoreEvent;
import com.norvano.czyp.ui.base.widget.rvloadmore.LoadMoreHandler;
import com.norvano.czyp.ui.base.widget.rvloadmore.LoadMoreRecyclerViewContainer;
import com.norvano.czyp.util.SwipeRefreshUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public abstract class BaseSrlIndexPageFragment<T> extends BaseIndexPageFragment<T> {

    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerViewContainer loadMoreContainer;
    private RecyclerView recyclerView;

    public SwipeRefreshLayout getRefreshLayout() {
        if (refreshLayout == null) {
            // findView returns null before content is set, so this getter must not be used
            // earlier; a null result is not cached.
            refreshLayout = findView(R.id.pullRefreshView);
        }
        return refreshLayout;
    }

    public LoadMoreRecyclerViewContainer getLoadMoreContainer() {
        if (loadMoreContainer == null) {
            loadMoreContainer = findView(R.id.loadMoreView);
        }
        return loadMoreContainer;
    }

    public RecyclerView getRecyclerView() {
        if (recyclerView == null) {
            recyclerView = findView(R.id.recyclerView);
        }
        return recyclerView;
    }

    @Override
    public void onCreateContent(Bundle args) {
        super.onCreateContent(args);
        initViews();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.common_fragment_base_srl_index_page;
    }

    protected void initViews() {
        setupViews();
        setupRetry();
    }

    protected void setupViews() {
        setupRefresh();
        setupLoadMore();
        setupExtra();
    }

    protected void setupRetry() {
        getMultiStateView().setRetryListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Retry does not check isLoading(), so it starts a new first-page load even while
                // one is running.
                loadFirstPage(false);
                getMultiStateView().showLoading();
            }
        });
    }

    protected void setupRefresh() {
        getRefreshLayout().setColorSchemeResources(AppConfig.themeColors);
        getRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starting another first-page load while one runs would replace its disposable and
                // let both results arrive, so the spinner is just stopped.
                if (isLoading()) {
                    getRefreshLayout().setRefreshing(false);
                } else {
                    loadFirstPage(false);
                }
            }
        });
    }

    protected void setupLoadMore() {
        getLoadMoreContainer().useDefaultFooter();
        getLoadMoreContainer().setAutoLoadMore(true);
        getLoadMoreContainer().setShowLoadingForFirstPage(true);
        // Allows load-more when the rows do not fill the screen, so a short first page can still
        // trigger the next one.
        getLoadMoreContainer().setCanLoadMoreNoScroll(true);
        getLoadMoreContainer().setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public boolean canLoadMore() {
                // Load-more is blocked while refreshing or while the list is pulled down, so the
                // two gestures never start loads at the same time.
                return !getRefreshLayout().isRefreshing() && !SwipeRefreshUtils.isTargetOffsetBelowOriginal(getRefreshLayout());
            }

            @Override
            public void onLoadMore(LoadMoreEvent event) {
                if (isLoading()) {
                    // While busy, the footer is finished with hasMore true, so it can trigger
                    // again once the current load ends.
                    getLoadMoreContainer().loadMoreFinish(false, true);
                } else {
                    loadOlderPage();
                }
            }
        });
    }

    public abstract void setupExtra();

}
