/*
 * Supplies the views for paged loading: a swipe-refresh layout, a load-more container and a
 * recycler view, each found lazily by id and cached. onCreate sets the layout, then sets up the
 * refresh and load-more controls before initSubclassViews, so subclasses build their own views
 * last. Pulling to refresh loads the first page and reaching the end loads the next, each skipped
 * while another load is running.
 */
package com.norvano.czyp.ui.base.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.norvano.czyp.R;
import com.norvano.czyp.prefs.AppConfig;
import com.norvano.czyp.ui.base.widget.rvloadmore.LoadMoreEvent;
import com.norvano.czyp.ui.base.widget.rvloadmore.LoadMoreHandler;
import com.norvano.czyp.ui.base.widget.rvloadmore.LoadMoreRecyclerViewContainer;
import com.norvano.czyp.util.SwipeRefreshUtils;

public abstract class BaseSrlIndexPageActivity<T> extends BaseIndexPageActivity<T> {

    private SwipeRefreshLayout refreshLayout;
    private LoadMoreRecyclerViewContainer loadMoreContainer;
    private RecyclerView recyclerView;

    public SwipeRefreshLayout getRefreshLayout() {
        if (refreshLayout == null) {
            refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullRefreshView);
        }
        return refreshLayout;
    }

    public LoadMoreRecyclerViewContainer getLoadMoreContainer() {
        if (loadMoreContainer == null) {
            loadMoreContainer = (LoadMoreRecyclerViewContainer) findViewById(R.id.loadMoreView);
        }
        return loadMoreContainer;
    }

    public RecyclerView getRecyclerView() {
        if (recyclerView == null) {
            recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        }
        return recyclerView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting the layout here attaches the base activity's touch and keyboard hooks and lets
        // the getters find their views; a layout from an overridden getLayoutId needs the same
        // ids.
        setContentView(getLayoutId());
        initialize();
    }

    protected int getLayoutId() {
        return R.layout.common_activity_base_srl_index_page;
    }

    protected void initialize() {
        initComponents();
    }

    protected void initComponents() {
        initRefreshLayout();
        initLoadMoreContainer();
        initSubclassViews();
    }

    public abstract void initSubclassViews();

    @Override
    public void onRetry() {
        // Retry always goes to the network, without the cache.
        loadFirstPage(false);
        getLoadingLayout().showLoading();
    }

    protected void initRefreshLayout() {
        getRefreshLayout().setColorSchemeResources(AppConfig.themeColors);
        getRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while any load is running only stops the spinner, so it never starts a
                // second load alongside one already running.
                if (isLoading())
                    getRefreshLayout().setRefreshing(false);
                else loadFirstPage(false);
            }
        });
    }

    protected void initLoadMoreContainer() {
        getLoadMoreContainer().useDefaultFooter();
        getLoadMoreContainer().setAutoLoadMore(true);
        getLoadMoreContainer().setShowLoadingForFirstPage(true);
        getLoadMoreContainer().setCanLoadMoreNoScroll(true);
        getLoadMoreContainer().setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public boolean canLoadMore() {
                // Load-more is refused while the spinner shows or the refresh target is pulled
                // below its start, so a pull and a load-more do not overlap.
                return !getRefreshLayout().isRefreshing()
                        && !SwipeRefreshUtils.isTargetOffsetBelowOriginal(getRefreshLayout());
            }

            @Override
            public void onLoadMore(final LoadMoreEvent event) {
                // When a load is already running the footer is finished with more pages still
                // available, so a later scroll can try again.
                if (isLoading())
                    getLoadMoreContainer().loadMoreFinish(false, true);
                else loadOlderPage();
            }
        });
    }
}
