/*
 * Runs paged loading with RxJava: loadFirstPage and loadOlderPage build a request for the current
 * page number, run it on the IO scheduler, deliver results on the main thread and stop when the
 * activity is destroyed. One observer type routes each emission to replaceFirstPage or appendPage
 * by load type; on completion it advances the page counter and calls onPageLoaded, and errors go
 * to onPageError. The two stored subscriptions tell whether a refresh or a load-more is still
 * running.
 */
package com.norvano.czyp.ui.base.activity;

import com.norvano.czyp.ui.base.observer.DisposingObserver;
import com.norvano.czyp.util.Logger;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class BaseIndexPageActivity<T> extends BaseLoadingLayoutActivity {

    public enum LoadType {
        firstPage, olderPage
    }

    /**
     * Next page number to request; reset to 1 when a first-page request is built and advanced only
     * when a request completes.
     */
    private int pageIndex;
    private Disposable loadMoreSubscription;
    private Disposable refreshSubscription;

    private Observable<T> createFirstPageSource(boolean cacheFirst) {
        // With cacheFirst, concat subscribes to the network page only after the cached source
        // completes, so replaceFirstPage can run twice, first with cached data and then with fresh
        // data.
        if (cacheFirst)
            return Observable.concat(
                    createCachedSource(),
                    createPageSource(LoadType.firstPage)
            );
        return createPageSource(LoadType.firstPage);
    }

    private Observable<T> createPageSource(LoadType loadType) {
        int pageSize = getPageSize();
        // Example: once the first page completes pageIndex is 2, so loadOlderPage then asks for
        // page 2 with the same page size.
        if (loadType == LoadType.firstPage)
            pageIndex = 1;
        return requestPage(
                pageIndex,
                pageSize
        );
    }

    public abstract int getPageSize();

    public abstract Observable<T> requestPage(int page, int pageSize);

    public abstract void onPageLoaded(LoadType type, T data);

    public abstract void onPageError(LoadType type, Throwable error);

    public abstract void appendPage(T data);

    public abstract void replaceFirstPage(T data);

    public abstract Observable<T> createCachedSource();

    public boolean isLoading() {
        return isRefreshing() || isLoadingMore();
    }

    public boolean isRefreshing() {
        return refreshSubscription != null && !refreshSubscription.isDisposed();
    }

    public boolean isLoadingMore() {
        return loadMoreSubscription != null && !loadMoreSubscription.isDisposed();
    }

    public void loadFirstPage(boolean cacheFirst) {
        getLoadingLayout().showLoading();
        // observeOn passes true for delayError, so items already queued reach the observer before
        // an error does.
        refreshSubscription = createFirstPageSource(cacheFirst)
                .compose(this.<T>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribeWith(new LoadObserver(LoadType.firstPage));
    }

    public void loadOlderPage() {
        loadMoreSubscription = createPageSource(LoadType.olderPage)
                .compose(this.<T>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribeWith(new LoadObserver(LoadType.olderPage));
    }


    class LoadObserver extends DisposingObserver<T> {

        private LoadType loadType;
        private T latestItem;

        public LoadObserver(LoadType loadType) {
            this.loadType = loadType;
        }

        @Override
        public void onNext(T t) {
            // The last emitted page is kept so onComplete can hand it to onPageLoaded.
            latestItem = t;
            switch (loadType) {
                case firstPage:
                    replaceFirstPage(t);
                    break;
                case olderPage:
                    appendPage(t);
                    break;
                default:
                    throw new IllegalArgumentException("bad type");

            }
        }

        @Override
        public void onError(Throwable e) {
            // An error never reaches onComplete, so pageIndex does not advance and the next
            // attempt requests the same page. Disposing ends isLoading, so that attempt can start.
            Logger.log(e.getMessage(), e);
            dispose();
            onPageError(loadType, e);
        }

        @Override
        public void onComplete() {
            // pageIndex moves once per completed request, not once per emission, so a cache-first
            // load that emits twice still goes from 1 to 2.
            pageIndex++;
            onPageLoaded(loadType, latestItem);
            super.onComplete();
        }
    }
}
