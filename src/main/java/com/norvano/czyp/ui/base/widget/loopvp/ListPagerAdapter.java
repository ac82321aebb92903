package com.norvano.czyp.ui.base.widget.loopvp;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a list that creates and binds a fresh view for each instantiated position.
 */
public abstract class ListPagerAdapter<T> extends PagerAdapter {
    private List<T> items = new ArrayList<>();

    /**
     * Set the items to list adapter.
     *
     * @param items The list of items to be used.
     */
    public void setItems(List<T> items) {
        // Copies into its own list, so later changes to the caller's list are not seen. Null
        // leaves the list empty.
        this.items.clear();

        if (items != null) {
            this.items.addAll(items);
        }

        notifyDataSetChanged();
    }

    public List<T> getItems() {
        // Returns the live list, and changes made through it need notifyDataSetChanged.
        return items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createView(container);

        bindView(view, position, items.get(position));

        container.addView(view);

        return view;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page is rebuilt after setItems, so none keeps showing a replaced item.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The item object is the view itself, as returned by instantiateItem.
        return view == object;
    }

    /**
     * Method used to create the view that represents an item in adapter.
     *
     * @param container The container that will receive the view.
     * @return The created view.
     */
    @NonNull
    public abstract View createView(ViewGroup container);


    /**
     * Method used to bind the data item in created view.
     *
     * @param view     The view created to display item.
     * @param position The position of view on ViewPager.
     * @param item     The data to be displayed.
     */
    public abstract void bindView(View view, int position, T item);
}
