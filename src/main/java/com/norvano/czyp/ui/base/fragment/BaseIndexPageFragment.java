/*
 * Loads pages with RxJava, running on the io scheduler and delivering on the main thread, with
 * each load ending when the fragment detaches. A first-page load resets the shared page counter to
 * 1, and on a first pull it plays the refresh source before page 1. An older-page load fetches the
 * page at the current counter. PageObserver routes each emission to onFirstPageLoaded or
 * onOlderPageLoaded, advances the counter on completion and then calls onPageLoaded. isLoading()
 * reflects both disposables so callers can avoid overlapping requests.
 */
package com.norvano.czyp.ui.base.fragment;

import com.norvano.czyp.ui.base.observer.DisposingObserver;
import com.norvano.czyp.util.Logger;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public abstract class BaseIndexPageFragment<T> extends LazyFragment {

    private Disposable firstPageDisposable;
    private Disposable olderPageDisposable;

    private int page;

    public enum LoadType {
        firstPage, olderPage
    }

    private Observable<T> buildRefreshSource(boolean isFirstPull) {
        if (isFirstPull) {
            // Both sources feed one observer, so onFirstPageLoaded can run once for the refresh
            // data and again for page 1, and onPageLoaded receives only the last item emitted.
            return Observable.concat(getRefreshSource(), pageObservable(LoadType.firstPage));
        } else {
            return pageObservable(LoadType.firstPage);
        }
    }

    private Observable<T> pageObservable(LoadType type) {
        int size = getPageSize();
        if (type == LoadType.firstPage) {
            // The counter resets when the load is built, not when it is subscribed, so the reset
            // is immediate even before the request runs.
            page = 1;
        }
        // Example: after the first page completes, page is 2, so loadOlderPage requests page 2
        // with size 10 and completion moves page to 3.
        return fetchPage(page, size);
    }

    public boolean isLoading() {
        return isFirstPageLoading() || isOlderPageLoading();
    }

    public boolean isFirstPageLoading() {
        return firstPageDisposable != null && !firstPageDisposable.isDisposed();
    }

    public boolean isOlderPageLoading() {
        return olderPageDisposable != null && !olderPageDisposable.isDisposed();
    }

    @SuppressWarnings("unchecked")
    public void loadFirstPage(boolean isFirstPull) {
        // Nothing here checks isLoading(); a second call replaces the disposable while the earlier
        // subscription keeps running, so callers guard first.
        firstPageDisposable =
                buildRefreshSource(isFirstPull)
                        .compose(this.<T>bindUntilEvent(FragmentEvent.DETACH))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread(), true)
                        .subscribeWith(new PageObserver(LoadType.firstPage));
    }

    public void loadOlderPage() {
        olderPageDisposable =
                pageObservable(LoadType.olderPage)
                        .compose(this.<T>bindUntilEvent(FragmentEvent.DETACH))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread(), true)
                        .subscribeWith(new PageObserver(LoadType.olderPage));
    }

    class PageObserver extends DisposingObserver<Object> {

        /**
         * Holds the last emitted item so onComplete can pass it on; it stays null if the source
         * completes without emitting.
         */
        private Object data;
        private BaseIndexPageFragment.LoadType loadType;

        public PageObserver(BaseIndexPageFragment.LoadType loadType) {
            this.loadType = loadType;
        }

        @Override
        public void onNext(Object data) {
            this.data = data;
            switch (loadType) {
                case firstPage:
                    onFirstPageLoaded((T) data);
                    break;
                case olderPage:
                    onOlderPageLoaded((T) data);
                    break;
                default:
                    // Unreachable with the two current LoadType values.
                    throw new IllegalArgumentException("bad type");
            }
        }

        @Override
        public void onError(Throwable e) {
            // An error skips onComplete, so page is not advanced and the same page is requested
            // again next time. Disposing ends isLoading(), so that request can start.
            Logger.error(e.getMessage(), e);
            dispose();
            onPageError(loadType, e);
        }

        @Override
        public void onComplete() {
            // The counter advances once per completed load, even when the concatenated first pull
            // emitted twice.
            page++;
            onPageLoaded(loadType, (T) data);
            super.onComplete();
        }
    }

    public abstract int getPageSize();

    public abstract Observable<T> getRefreshSource();

    public abstract Observable<T> fetchPage(int page, int size);

    public abstract void onFirstPageLoaded(T data);

    public abstract void onOlderPageLoaded(T data);

    public abstract void onPageError(BaseIndexPageFragment.LoadType type, Throwable t);

    public abstract void onPageLoaded(BaseIndexPageFragment.LoadType type, T data);
}
