/*
 * Base adapter that owns its item list and binds items into BaseViewHolder rows. Callers change
 * the list with setItems, addItems and removeItem, and each of these sends a matching change
 * notification. When a RecyclerViewWithHeaderAndFooter wraps this adapter, it shifts those
 * positions past its headers.
 */
package com.norvano.czyp.ui.base.adapter;

import android.support.v7.widget.RecyclerView;

import com.norvano.czyp.util.ListUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter over its own list of items. Holders that extend BaseViewHolder get the item set and
 * bind called; subclasses only create the holders.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<T> items = new ArrayList<>();

    public T getItem(int position) {
        // A position outside 0 to getItemCount() - 1 throws from the list.
        return items.get(position);
    }

    /**
     * The live list; changes made through it need a notify call.
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * Replaces all items with a copy of the list; null leaves the adapter empty.
     */
    public void setItems(List<T> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        // Notifies only the appended range; for example, 5 items plus 3 new ones gives
        // notifyItemRangeInserted(5, 3).
        int start = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    /**
     * Removes every item the matcher accepts.
     */
    public void removeItem(ListUtils.Matcher<T> matcher) {
        boolean removed = false;
        for (Iterator<T> iterator = items.iterator(); iterator.hasNext(); ) {
            if (matcher.matches(iterator.next())) {
                iterator.remove();
                removed = true;
            }
        }
        // The removed items may be scattered, so one full refresh is sent, and none at all when
        // nothing matched.
        if (removed) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseViewHolder) {
            BaseViewHolder baseHolder = (BaseViewHolder) holder;
            // item is set before bind, so bind can also read it from the field; holders of other
            // types are not bound here.
            baseHolder.item = getItem(position);
            baseHolder.bind(baseHolder.item, position);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).onRecycled();
        }
    }
}
