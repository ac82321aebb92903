/*
 * Binds the paged loading flow of the parent to a list adapter holding items of type V, while each
 * loaded page is of type T and is turned into a list by toList. onCreate finds the adapter behind
 * the recycler view and then starts the first page. replaceFirstPage and appendPage change the
 * adapter's items, and onPageLoaded and onPageError choose between the content, empty and error
 * states and decide whether more pages may load. Subclasses adjust the flow through the small
 * boolean hooks at the end.
 */
package com.norvano.czyp.ui.base.activity;

import android.os.Bundle;

import com.norvano.czyp.error.ErrorHandler;
import com.norvano.czyp.ui.base.adapter.BaseRecyclerAdapter;
import com.norvano.czyp.ui.base.widget.rvheader.RecyclerViewWithHeaderAndFooter;
import com.norvano.czyp.util.ListUtils;

import java.util.List;

public abstract class AdvancedSrlIndexPageActivity<T, V> extends BaseSrlIndexPageActivity<T> {

    protected BaseRecyclerAdapter<V> listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header-and-footer view wraps the real adapter, so its inner adapter is taken;
        // otherwise the view's own adapter is cast. This runs after super.onCreate has called
        // initSubclassViews, so the adapter must be attached there.
        if (getRecyclerView() instanceof RecyclerViewWithHeaderAndFooter) {
            listAdapter = (BaseRecyclerAdapter<V>) ((RecyclerViewWithHeaderAndFooter) getRecyclerView()).getInnerAdapter();
        } else {
            listAdapter = (BaseRecyclerAdapter<V>) getRecyclerView().getAdapter();
        }
        if (shouldLoadOnCreate()) {
            loadFirstPage(isCacheFirst());
        }
    }

    @Override
    public int getPageSize() {
        return 10;
    }

    public int getDataCount() {
        return listAdapter.getItemCount();
    }

    @Override
    public void appendPage(final T data) {
        // Items of the new page that are already listed are removed first and the page is then
        // appended, so an item delivered again moves to the end instead of appearing twice.
        listAdapter.removeItem(new ListUtils.Matcher<V>() {
            @Override
            public boolean matches(V o) {
                List<V> list = toList(data);
                return list != null && list.contains(o);
            }
        });
        listAdapter.addItems(toList(data));
    }

    @Override
    public void replaceFirstPage(T data) {
        // The whole list is replaced; an empty page shows the loading state here, and onPageLoaded
        // later switches it to the empty state.
        listAdapter.setItems(toList(data));
        if (getDataCount() == 0)
            getLoadingLayout().showLoading();
    }

    @Override
    public void onPageLoaded(LoadType type, T data) {
        getLoadingLayout().showContent();
        switch (type) {
            case firstPage:
                getRefreshLayout().setRefreshing(false);
                List<V> list = toList(data);
                if (ListUtils.isEmpty(list))
                    getLoadingLayout().showEmpty();
                // A page shorter than getPageSize marks the end: with a size of 10, a page of 7
                // items calls loadMoreFinish(false, false) and stops further loads, while 10 items
                // keeps load-more open. A null list also counts as the end.
                if (list == null || list.size() < getPageSize()) {
                    getLoadMoreContainer().loadMoreFinish(false, false);
                } else {
                    getLoadMoreContainer().loadMoreFinish(false, true);
                }
                break;
            case olderPage:
                List<V> list2 = toList(data);
                if (list2 == null || list2.size() < getPageSize()) {
                    getLoadMoreContainer().loadMoreFinish(false, false);
                } else {
                    getLoadMoreContainer().loadMoreFinish(false, true);
                }
                break;
        }
    }

    @Override
    public void onPageError(LoadType type, Throwable error) {
        if (type == LoadType.firstPage) {
            getRefreshLayout().setRefreshing(false);
            // With nothing listed the error view replaces the list; if items are still shown they
            // stay and the error goes to the shared handler instead.
            if (showEmptyOnFailure() && getDataCount() == 0) {
                getLoadingLayout().showError();
            } else {
                ErrorHandler.INSTANCE.handle(this, error, false, null);
            }
        } else {
            // A failed older page only marks the load-more footer as failed, and the listed items
            // stay.
            getLoadMoreContainer().loadMoreError(0, null);
        }
    }

    protected boolean showEmptyOnFailure() {
        return true;
    }

    /**
     * The default cast needs T to already be a List of V; a subclass with another page type must
     * override this.
     */
    protected List<V> toList(T data) {
        return (List<V>) data;
    }

    protected boolean isCacheFirst() {
        return false;
    }

    protected boolean shouldLoadOnCreate() {
        return true;
    }

}
