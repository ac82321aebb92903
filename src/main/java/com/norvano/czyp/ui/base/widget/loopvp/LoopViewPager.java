package com.norvano.czyp.ui.base.widget.loopvp;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * ViewPager that wraps its adapter in a WrapperPagerAdapter and can advance pages on a timer.
 * Callers and listeners deal in real positions of the wrapped adapter.
 */
public class LoopViewPager extends ViewPager {

    private WrapperPagerAdapter wrapperAdapter;
    private boolean boundaryCaching = false;
    private boolean boundaryLooping = false;
    private boolean autoTurning;
    private long turningTime = 3000;
    private Disposable turningDisposable;
    /**
     * Caller listeners. The ViewPager itself only knows internalPageListener, which converts
     * positions before forwarding them.
     */
    private List<OnPageChangeListener> pageListeners;
    private OnPageChangeListener internalPageListener = new OnPageChangeListener() {

        // Lets a page be announced once even when an end copy and its real page are selected in
        // turn. With 3 items, wrapped 4 and then the jump to wrapped 1 both map to real 0, so
        // listeners hear 0 once.
        private float lastSelectedPosition = -1;
        private float positionOffset = -1;

        @Override
        public void onPageSelected(int position) {

            int real = wrapperAdapter.toRealPosition(position);

            if (lastSelectedPosition != real) {
                lastSelectedPosition = real;

                if (pageListeners != null) {
                    for (int i = 0; i < pageListeners.size(); i++) {
                        OnPageChangeListener listener = pageListeners.get(i);

                        if (listener != null) {
                            listener.onPageSelected(real);
                        }
                    }
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            if (wrapperAdapter != null) {
                position = wrapperAdapter.toRealPosition(position);
            }

            this.positionOffset = positionOffset;

            if (pageListeners != null) {
                for (int i = 0; i < pageListeners.size(); i++) {
                    OnPageChangeListener listener = pageListeners.get(i);

                    if (listener != null) {
                        // On the last real page the scroll heads into the copy of page 0.
                        // Listeners get page 0 past the halfway mark and the last page before it,
                        // both with zero offset, never a position past the end.
                        if (position != wrapperAdapter.getRealCount() - 1) {
                            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                        } else {
                            if (positionOffset > 0.5) {
                                listener.onPageScrolled(0, 0, 0);
                            } else {
                                listener.onPageScrolled(position, 0, 0);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

            if (wrapperAdapter != null) {
                int position = LoopViewPager.super.getCurrentItem();
                int real = wrapperAdapter.toRealPosition(position);

                // Once the pager settles on an end copy (wrapped 0 or count - 1), it jumps without
                // animation to the same real page so the loop can go on. With 3 items, settling on
                // wrapped 4 gives real 0 and a jump to wrapped 1.
                if (state == ViewPager.SCROLL_STATE_IDLE && (position == 0 || position == wrapperAdapter.getCount() - 1)) {
                    setCurrentItem(real, false);
                }
            }

            if (pageListeners != null) {
                for (int i = 0; i < pageListeners.size(); i++) {
                    OnPageChangeListener listener = pageListeners.get(i);

                    if (listener != null) {
                        listener.onPageScrollStateChanged(state);
                    }
                }
            }
        }
    };

    public LoopViewPager(Context context) {
        super(context);
        init(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        if (internalPageListener != null) {
            // Registered with super directly, because the overridden add method only stores into
            // pageListeners. Removing it first keeps it from being registered twice.
            super.removeOnPageChangeListener(internalPageListener);
        }

        super.addOnPageChangeListener(internalPageListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // A touch pauses turning, and lifting or cancelling the touch schedules it again.
        if (autoTurning) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    cancelTurn();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    scheduleTurn();
                    break;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Set turning time.
     *
     * @param times The times of turning (millisecond).
     */
    public void setTurningTime(long times) {
        turningTime = times;
    }

    /**
     * Start automatic turning of LoopViewPager.
     */
    public void startTurning() {
        if (autoTurning) {
            // Disposes the running subscription first, because scheduleTurn keeps an active one
            // and a new turningTime would otherwise not take effect.
            stopTurning();
        }

        autoTurning = true;
        scheduleTurn();
    }

    /**
     * Stop automatic turning of LoopViewPager.
     */
    public void stopTurning() {
        autoTurning = false;
        cancelTurn();
    }

    private void scheduleTurn() {
        // Only one subscription runs at a time, so a call while one is active does nothing.
        if (turningDisposable == null || turningDisposable.isDisposed()) {

            // A non-positive turningTime falls back to 3000 ms. For example, setTurningTime(0)
            // still turns every 3 s.
            long period = turningTime <= 0 ? 3000 : turningTime;

            turningDisposable = Observable.interval(period, period, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            turn(aLong);
                        }

                        private void turn(Long aLong) throws Exception {
                            // Moves one real page forward. From the last of 3 real pages this
                            // targets real 3, which is wrapped 4 (the copy of page 0), and the
                            // idle handler then jumps to wrapped 1.
                            setCurrentItem(getCurrentItem() + 1);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            handleError(throwable);
                        }

                        private void handleError(Throwable throwable) throws Exception {
                            // On error, turning is restarted with a new subscription.
                            startTurning();
                        }
                    });
        }
    }

    private void cancelTurn() {
        if (turningDisposable != null && !turningDisposable.isDisposed()) {
            turningDisposable.dispose();
        }
    }

    /**
     * Resume automatic turning.
     */
    public void resumeTurning() {
        if (autoTurning) {
            scheduleTurn();
        }
    }

    /**
     * Pause automatic turning.
     */
    public void pauseTurning() {
        // autoTurning stays set, so resumeTurning can restart turning after a pause.
        if (autoTurning) {
            cancelTurn();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Turning runs only while attached. Detaching pauses it without clearing autoTurning.
        resumeTurning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pauseTurning();
    }

    /**
     * Sets whether the items of the first and last pages are kept instead of destroyed.
     * The default value is <code>false</code>.
     *
     * @param enabled True to keep the boundary items.
     */
    public void setBoundaryCaching(boolean enabled) {
        boundaryCaching = enabled;

        if (wrapperAdapter != null) {
            wrapperAdapter.setCaching(boundaryCaching);
        }
    }

    /**
     * Sets whether the pager loops from the last page to the first and vice versa.
     * The default value is <code>false</code>.
     *
     * @param enabled True to enable looping.
     */
    public void setBoundaryLooping(boolean enabled) {
        boundaryLooping = enabled;

        if (wrapperAdapter != null) {
            wrapperAdapter.setLooping(boundaryLooping);
        }
    }

    /**
     * Set a PagerAdapter that will supply views for this pager as needed.
     *
     * @param adapter Adapter to use.
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        // A new wrapper is built for every adapter and takes the caching and looping flags set so
        // far. On each data change of the adapter, the wrapper resets looping to whether there is
        // more than one item.
        wrapperAdapter = new WrapperPagerAdapter(adapter);
        wrapperAdapter.setCaching(boundaryCaching);
        wrapperAdapter.setLooping(boundaryLooping);
        wrapperAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

                // Any data change returns to the first real page.
                if (wrapperAdapter.getRealCount() > 0) {
                    setCurrentItem(0, false);
                }
            }
        });

        super.setAdapter(wrapperAdapter);

        if (wrapperAdapter.getRealCount() > 0) {
            setCurrentItem(0, false);
        }
    }

    /**
     * Retrieves the associated adapter.
     *
     * @return The adapter used or null if not defined.
     */
    @Override
    public PagerAdapter getAdapter() {
        // Returns the caller's adapter, not the wrapper, and null when none was set.
        return wrapperAdapter != null ? wrapperAdapter.getWrappedAdapter() : wrapperAdapter;
    }

    /**
     * Retrieves the wrapper's adapter.
     *
     * @return The wrapper's adapter or null if not defined.
     */
    public WrapperPagerAdapter getWrapperAdapter() {
        return wrapperAdapter;
    }

    /**
     * Returns the position of the current item in the wrapped adapter, as passed to
     * {@link #setCurrentItem(int)} or {@link #setCurrentItem(int, boolean)}.
     *
     * @return The index of the current item, or 0 if no adapter is set.
     */
    @Override
    public int getCurrentItem() {
        return wrapperAdapter != null ? wrapperAdapter.toRealPosition(super.getCurrentItem()) : 0;
    }

    /**
     * Set the currently selected page. If the ViewPager has already been through its first
     * layout with its current adapter there will be a smooth animated transition between
     * the current item and the specified item.
     *
     * @param item   The index of the current item.
     * @param smooth True to smoothly transition to the selected page or false to immediately scroll to the selected page.
     * @see #setCurrentItem(int)
     */
    @Override
    public void setCurrentItem(int item, boolean smooth) {
        // Takes a real position and requires an adapter to be set. With looping, real 0 becomes
        // wrapped 1.
        super.setCurrentItem(wrapperAdapter.toWrappedPosition(item), smooth);
    }

    /**
     * Set the currently selected page.
     * <p>
     * If the ViewPager has already been through its first
     * layout with its current adapter there will be a smooth animated transition between
     * the current item and the specified item.
     *
     * @param item The index of the current item.
     * @see #setCurrentItem(int, boolean)
     */
    @Override
    public void setCurrentItem(int item) {
        // Compares real positions. Asking for the current page does nothing; any other page is
        // reached with animation.
        if (getCurrentItem() != item) {
            setCurrentItem(item, true);
        }
    }

    /**
     * Set a listener that will be invoked whenever the page changes or is incrementally scrolled. See {@link OnPageChangeListener}.
     *
     * @param listener Listener to set.
     */
    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Adds the listener rather than replacing earlier ones.
        addOnPageChangeListener(listener);
    }

    /**
     * Add a listener that will be invoked whenever the page changes or is incrementally scrolled. See {@link OnPageChangeListener}.
     *
     * @param listener Listener to set.
     */
    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        if (pageListeners == null) {
            pageListeners = new ArrayList<>();
        }

        pageListeners.add(listener);
    }

    /**
     * Remove a listener previously added via {@link #addOnPageChangeListener(OnPageChangeListener)}.
     *
     * @param listener Listener to remove.
     */
    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        if (pageListeners != null) {
            pageListeners.remove(listener);
        }
    }

    /**
     * Remove all listeners added with {@link #addOnPageChangeListener(OnPageChangeListener)}.
     */
    @Override
    public void clearOnPageChangeListeners() {
        if (pageListeners != null) {
            pageListeners.clear();
        }
    }
}
