/*
 * Loads one piece of data for a screen, first from a cache and then from the network. onPostCreate
 * calls loadInitialData; cached data reaches onDataLoaded with source 0 and network data with
 * source 1. Network errors go to onLoadError, and retry reloads from the network with the loading
 * state shown.
 */
package com.norvano.czyp.ui.base.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norvano.czyp.util.ListUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public abstract class BaseRetryLoadNetDataActivity<T> extends BaseLoadingLayoutActivity {

    private Disposable loadSubscription;

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        // Loading starts before super.onPostCreate, so getLoadingLayout finds the loading view
        // here, before the parent sets its retry listener.
        loadInitialData();
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onRetry() {
        reloadData();
    }

    public void loadInitialData() {
        // The network is skipped only when cached data was shown and isAlwaysReload returns false.
        boolean cacheFirst = restoreCachedData();
        // The network is skipped only when cached data was shown and isAlwaysReload returns false.
        // Without a cache it always loads.
        if (isAlwaysReload() || !cacheFirst) {
            loadNetData();
        }
    }

    private boolean restoreCachedData() {
        T data = getCachedData();
        boolean cached = false;
        // Non-list data counts as cached whenever it is non-null; list data only when
        // ListUtils.isEmpty reports it non-empty. Otherwise the loading state shows while the
        // network request runs.
        if (data != null && !(data instanceof List)) {
            onDataLoaded(data, 0);
            cached = true;
        } else if (data != null && !ListUtils.isEmpty(data)) {
            onDataLoaded(data, 0);
            cached = true;
        } else {
            getLoadingLayout().showLoading();
        }
        return cached;
    }

    public void loadNetData() {
        // A request still running is disposed first, so only the latest request delivers a result.
        if (loadSubscription != null && !loadSubscription.isDisposed()) {
            loadSubscription.dispose();
        }
        loadSubscription = requestData()
                .compose(this.<T>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<T>() {
                    @Override
                    public void accept(@NonNull T data) throws Exception {
                        // An empty result shows the empty state only when isEmptyStateEnabled is
                        // true; otherwise it still goes to onDataLoaded.
                        if (ListUtils.isEmpty(data) && isEmptyStateEnabled()) {
                            getLoadingLayout().showEmpty();
                        } else {
                            onDataLoaded(data, 1);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    public void handleError(@NonNull Throwable throwable) throws Exception {
                        // When the loading layout reports state 4 the error view is shown and
                        // onLoadError gets true; in any other state the view is left as is and
                        // onLoadError gets false.
                        if (getLoadingLayout().getCurrentState() == 4) {
                            getLoadingLayout().showError();
                            onLoadError(throwable, true);
                        } else {
                            onLoadError(throwable, false);
                        }
                    }
                });
    }

    public void reloadData() {
        // The loading state is shown first, so a retry replaces the error view while the request
        // runs.
        getLoadingLayout().showLoading();
        loadNetData();
    }

    protected boolean isAlwaysReload() {
        return false;
    }

    protected boolean isEmptyStateEnabled() {
        return false;
    }

    protected abstract void onDataLoaded(T data, int source);

    protected abstract void onLoadError(@NonNull Throwable error, boolean networkError);


    protected abstract T getCachedData();

    protected abstract Observable<T> requestData();
}
