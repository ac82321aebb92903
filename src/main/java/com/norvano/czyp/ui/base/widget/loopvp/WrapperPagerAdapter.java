/*
 * Wraps another PagerAdapter so a ViewPager can loop: with looping on, one extra page sits before
 * and after the real items, and positions are mapped between the two index ranges. Looping is
 * switched on only when the wrapped adapter has more than one item, both at construction and on
 * every change it reports, and that change is passed on so the pager rebuilds its pages. With
 * caching on, the pages at the first and last real positions are parked instead of destroyed and
 * handed back when the same position is instantiated again; any data change drops this cache. The
 * remaining lifecycle and state calls are forwarded to the wrapped adapter.
 */
package com.norvano.czyp.ui.base.widget.loopvp;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class WrapperPagerAdapter extends PagerAdapter {

    private PagerAdapter wrapped;
    private boolean cachingEnabled = true;
    private boolean loopingEnabled = true;
    private SparseArray<DestroyedItem> cachedItems = new SparseArray<>();

    WrapperPagerAdapter(PagerAdapter adapter) {
        wrapped = adapter;
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

                // Looping is recomputed before notifying, so getCount already reflects the new
                // size when the pager asks for it.
                setLooping(wrapped.getCount() > 1);

                notifyDataSetChanged();
            }
        });

        setLooping(wrapped.getCount() > 1);
    }

    void setCaching(boolean enabled) {
        cachingEnabled = enabled;
    }

    void setLooping(boolean enabled) {
        loopingEnabled = enabled;
    }

    @Override
    public void notifyDataSetChanged() {
        // A fresh map drops every parked page, since its position may no longer match the new
        // data.
        cachedItems = new SparseArray<>();
        super.notifyDataSetChanged();
    }

    /**
     * Converts a position of this adapter into a position of the wrapped adapter.
     * If the wrapped adapter is empty then 0 is returned.
     *
     * @param position position to convert
     * @return the converted position
     */
    int toRealPosition(int position) {
        int realCount = getRealCount();
        if (realCount == 0) {
            position = 0;
        } else if (loopingEnabled) {
            // Shifts past the leading extra page and wraps: with 3 items, position 0 gives -1 % 3
            // = -1, plus 3 is 2 (the last item), and position 4 gives 3 % 3 = 0 (the first item).
            position = (position - 1) % realCount;
            if (position < 0) {
                position += realCount;
            }
        }

        return position;
    }

    public int toWrappedPosition(int position) {
        return loopingEnabled ? position + 1 : position;
    }

    private int firstItemPosition() {
        return loopingEnabled ? 1 : 0;
    }

    private int lastItemPosition() {
        return firstItemPosition() + getRealCount() - 1;
    }

    /**
     * Return the number of views available.
     *
     * @return number of views available
     */
    @Override
    public int getCount() {
        int realCount = getRealCount();
        // Two extra pages when looping, so 3 real items give 5 pages.
        return loopingEnabled ? realCount + 2 : realCount;
    }

    /**
     * Returns the real view count available.
     *
     * @return real view count available.
     */
    public int getRealCount() {
        return wrapped.getCount();
    }

    /**
     * Retrieves the associated adapter.
     *
     * @return associated adapter
     */
    public PagerAdapter getWrappedAdapter() {
        return wrapped;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Fragment adapters receive the pager position unconverted; other adapters receive the
        // real index.
        int realPosition = wrapped instanceof FragmentPagerAdapter || wrapped instanceof FragmentStatePagerAdapter ? position : toRealPosition(position);

        if (cachingEnabled) {
            // Cache keys are pager positions, so a parked page is only reused for the exact same
            // position.
            DestroyedItem cachedItem = cachedItems.get(position);

            if (cachedItem != null) {
                cachedItems.remove(position);
                return cachedItem.object;
            }
        }

        return wrapped.instantiateItem(container, realPosition);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        int firstItemPosition = firstItemPosition();
        int lastItemPosition = lastItemPosition();

        int realPosition = wrapped instanceof FragmentPagerAdapter || wrapped instanceof FragmentStatePagerAdapter ? position : toRealPosition(position);

        // With looping and 3 items the boundaries are 1 and 3, without looping 0 and 2; a page at
        // either one is parked with its real position instead of being destroyed.
        if (cachingEnabled && (position == firstItemPosition || position == lastItemPosition)) {
            cachedItems.put(position, new DestroyedItem(container, realPosition, object));
        } else {
            wrapped.destroyItem(container, realPosition, object);
        }
    }

    /**
     * Always returns {@link PagerAdapter#POSITION_NONE} to force recreation of all
     * pager contents including the wrappers.
     *
     * @param object item object
     * @return {@link PagerAdapter#POSITION_NONE}
     * @see PagerAdapter#getItemPosition
     */
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        wrapped.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return wrapped.isViewFromObject(view, o);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        wrapped.restoreState(state, loader);
    }

    @Override
    public Parcelable saveState() {
        return wrapped.saveState();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        wrapped.startUpdate(container);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        wrapped.setPrimaryItem(container, position, object);
    }

    /**
     * Records a parked page; only object is read back when the page is reused.
     */
    static class DestroyedItem {
        ViewGroup container;
        int position;
        Object object;

        public DestroyedItem(ViewGroup container, int position, Object object) {
            this.container = container;
            this.position = position;
            this.object = object;
        }
    }
}
