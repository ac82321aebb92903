/*
 * Loads one data object per fragment once it first becomes visible. Cached data is shown
 * immediately when present; otherwise the loading state is shown. A network request is then
 * started unless the cache was shown and isAlwaysRefresh() is false. The retry button and
 * requestData share one disposable, so a new request cancels the old one and only the latest
 * result reaches onDataLoaded. Subclasses supply the cache, the request and the handling of
 * results and errors.
 */
package com.norvano.czyp.ui.base.fragment;

import android.view.View;

import com.norvano.czyp.util.ListUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public abstract class BaseRetryLoadNetDataFragment<T> extends LazyFragment {

    Disposable requestDisposable;
    long lastRequestTime;

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        initRetryAndLoad();
    }

    public void initRetryAndLoad() {
        getMultiStateView().setRetryListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // The click is passed to the instrumentation agent before the retry runs.
                VdsAgent.onClick(this, v);
                getMultiStateView().showLoading();
                requestData();
            }
        });
        boolean hasCache = loadCachedData();
        // A request is skipped only when a cache was shown and isAlwaysRefresh() returns false.
        if (isAlwaysRefresh() || !hasCache) {
            requestData();
        }
    }

    public boolean loadCachedData() {
        T cached = getCachedData();
        // Any non-null cache that is not a List counts as shown; a List counts only when it is
        // non-empty, so an empty cached list shows loading, returns false and forces a request.
        if (cached != null && !(cached instanceof List)) {
            onDataLoaded(cached);
            return true;
        } else if (cached != null && !ListUtils.isEmpty(cached)) {
            onDataLoaded(cached);
            return true;
        } else {
            getMultiStateView().showLoading();
            return false;
        }
    }

    public void requestData() {
        // Disposing the running request stops its callbacks, so a stale response cannot overwrite
        // newer data.
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
        // Records the start of the latest request in milliseconds since the epoch.
        lastRequestTime = System.currentTimeMillis();
        requestDisposable = createRequest()
                .compose(this.<T>bindUntilEvent(FragmentEvent.DETACH))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<T>() {
                    @Override
                    public void accept(T o) {
                        onDataLoaded(o);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) {
                        // The error state replaces the screen only when the view is in state 4;
                        // otherwise onRequestError is told false and shown content stays in place.
                        if (shouldShowErrorState()
                                && getMultiStateView().getCurrentState() == 4) {
                            getMultiStateView().showError();
                            onRequestError(error, true);
                        } else {
                            onRequestError(error, false);
                        }
                    }
                });
    }

    protected boolean shouldShowErrorState() {
        return true;
    }

    protected boolean isAlwaysRefresh() {
        return false;
    }

    /**
     * With isAlwaysRefresh() true and a cache present, this runs twice: once for the cache and
     * once for the network result.
     */
    public abstract void onDataLoaded(T data);

    public abstract void onRequestError(Throwable throwable, boolean showErrorState);

    public abstract T getCachedData();

    public abstract Observable<T> createRequest();

}
