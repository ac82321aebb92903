/*
 * Maps each page payload T onto a list of row items V and keeps a recycler adapter and the
 * multi-state and load-more views in step with the paging callbacks. The first page replaces all
 * rows. Older pages drop rows that are already present and then append. onPageLoaded then chooses
 * empty or content and tells the footer whether another page may exist. Loading starts on lazy
 * init, and on a first-page error the error state is shown only if no rows are on screen.
 */
package com.norvano.czyp.ui.base.fragment;

import android.os.Bundle;

import com.norvano.czyp.error.ErrorHandler;
import com.norvano.czyp.ui.base.adapter.BaseRecyclerAdapter;
import com.norvano.czyp.ui.base.widget.rvheader.RecyclerViewWithHeaderAndFooter;
import com.norvano.czyp.util.ListUtils;

import java.util.List;

public abstract class AdvancedSrlIndexPageFragment<T, V> extends BaseSrlIndexPageFragment<T> {

    protected BaseRecyclerAdapter<V> adapter;

    @Override
    public void onCreateContent(Bundle args) {
        super.onCreateContent(args);

        if (getRecyclerView() instanceof RecyclerViewWithHeaderAndFooter) {
            // A header/footer wrapper holds the real item adapter inside; the cast is unchecked,
            // so the layout must supply a BaseRecyclerAdapter of V.
            adapter = (BaseRecyclerAdapter<V>) ((RecyclerViewWithHeaderAndFooter) getRecyclerView()).getInnerAdapter();
        } else {
            adapter = (BaseRecyclerAdapter<V>) getRecyclerView().getAdapter();
        }
    }

    @Override
    public void onLazyInit() {
        super.onLazyInit();
        if (isLazyLoadEnabled()) {
            // isRefreshOnLazy() is passed as isFirstPull, so by default only fetchPage runs and
            // the refresh source is skipped.
            loadFirstPage(isRefreshOnLazy());
        }
    }

    protected boolean isRefreshOnLazy() {
        return false;
    }

    protected boolean isLazyLoadEnabled() {
        return true;
    }

    protected boolean shouldShowEmptyOnError() {
        return true;
    }

    @Override
    public int getPageSize() {
        return 10;
    }

    public int getItemCount() {
        return adapter.getItemCount();
    }

    /**
     * The default assumes T already is a List of V; subclasses whose payload wraps the list must
     * override this.
     */
    protected List<V> toList(T data) {
        return (List<V>) data;
    }

    @Override
    public void onOlderPageLoaded(final T data) {
        // Rows that reappear in the new page are removed first, so an item that shifted to the
        // next page between requests is shown once.
        adapter.removeItem(new ListUtils.Matcher<V>() {
            @Override
            public boolean matches(V item) {
                List<V> list = toList(data);
                return list != null && list.contains(item);
            }
        });
        adapter.addItems(toList(data));
    }

    @Override
    public void onFirstPageLoaded(T data) {
        adapter.setItems(toList(data));
        // An empty first page shows loading here; onPageLoaded later switches to content and then
        // to empty.
        if (getItemCount() == 0) {
            getMultiStateView().showLoading();
        }
    }

    @Override
    public void onPageLoaded(LoadType type, T data) {
        getMultiStateView().showContent();
        switch (type) {
            case firstPage:
                getRefreshLayout().setRefreshing(false);
                List<V> list = toList(data);
                if (ListUtils.isEmpty(list)) {
                    getMultiStateView().showEmpty();
                }
                // A full page means more may follow; with the default size of 10, 10 rows give
                // hasMore true and 7 rows give false.
                if (list != null && list.size() >= getPageSize()) {
                    getLoadMoreContainer().loadMoreFinish(false, true);
                } else {
                    getLoadMoreContainer().loadMoreFinish(false, false);
                }
                break;
            case olderPage:
                list = toList(data);
                if (list != null && list.size() >= getPageSize()) {
                    getLoadMoreContainer().loadMoreFinish(false, true);
                } else {
                    getLoadMoreContainer().loadMoreFinish(false, false);
                }
                break;
        }
    }

    @Override
    public void onPageError(LoadType type, Throwable throwable) {
        if (type == LoadType.firstPage) {
            getRefreshLayout().setRefreshing(false);
            // If rows are already shown, they stay visible and the error goes to the shared
            // handler instead of replacing them with the error state.
            if (shouldShowEmptyOnError() && getItemCount() == 0) {
                getMultiStateView().showError();
            } else {
                ErrorHandler.INSTANCE.handle(getActivity(),
                    throwable, false, null);
            }
        } else {
            // Older-page failures are only reported on the load-more footer; the list is left
            // untouched.
            getLoadMoreContainer().loadMoreError(0, null);
        }
    }

}
