/*
 * Puts fixed header and footer views around any adapter by wrapping it. setAdapter wraps the given
 * adapter in a WrapAdapter that maps positions: headers first, then the inner items shifted by the
 * header count, then the footers. The header and footer lists belong to this view and the wrapper
 * reads them. The wrapper forwards the inner adapter's change notices with their positions
 * shifted.
 */
package com.norvano.czyp.ui.base.widget.rvheader;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView that shows header views before and footer views after the items of the adapter
 * it is given. getAdapter() returns the wrapping adapter; getInnerAdapter() the one set.
 */
public class RecyclerViewWithHeaderAndFooter extends RecyclerView {

    /**
     * Header i gets view type TYPE_HEADER - i and footer j gets TYPE_FOOTER - j, so inner view
     * types must stay above TYPE_HEADER to be told apart from them.
     */
    private static final int TYPE_HEADER = -1000;
    private static final int TYPE_FOOTER = -2000;

    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();
    private WrapAdapter wrapAdapter;

    public RecyclerViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public RecyclerViewWithHeaderAndFooter(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewWithHeaderAndFooter(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Every adapter that is set gets a new wrapper; null clears both.
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    public Adapter getInnerAdapter() {
        // Returns the adapter originally passed to setAdapter, for example to reach its items.
        return wrapAdapter == null ? null : wrapAdapter.inner;
    }

    public WrapAdapter getWrapAdapter() {
        return wrapAdapter;
    }

    /**
     * Views may be added before or after the adapter is set.
     */
    public void addHeaderView(View view) {
        headerViews.add(view);
        // Adding a view after the adapter is set refreshes the whole list, because every later
        // position moves.
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public class WrapAdapter extends Adapter<ViewHolder> {

        private final Adapter inner;

        WrapAdapter(Adapter inner) {
            this.inner = inner;
            // Changes of the inner items are passed on, moved past the headers.
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    // With 2 headers, an insert at inner position 0 is announced at position 2.
                    notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    // A moved range is sent as a full refresh rather than mapped to new positions.
                    notifyDataSetChanged();
                }
            });
        }

        public int getHeaderCount() {
            return headerViews.size();
        }

        public int getFooterCount() {
            return footerViews.size();
        }

        @Override
        public int getItemCount() {
            // For example, 2 headers, 3 items and 1 footer give 6 positions: 0 and 1 are headers,
            // 2 to 4 are inner items 0 to 2, and 5 is the footer.
            return getHeaderCount() + inner.getItemCount() + getFooterCount();
        }

        /**
         * An item of the inner adapter always counts as visible; a header or footer only while its
         * view is VISIBLE.
         */
        public boolean isItemVisible(int position) {
            // A header whose view is GONE or INVISIBLE still takes a position; this only reports
            // whether it shows.
            View fixedView = getFixedView(position);
            return fixedView == null || fixedView.getVisibility() == View.VISIBLE;
        }

        @Override
        public int getItemViewType(int position) {
            int innerCount = inner.getItemCount();
            if (position < getHeaderCount()) {
                // In that example, position 1 gives -1001 and position 5 gives TYPE_FOOTER, which
                // is -2000.
                return TYPE_HEADER - position;
            } else if (position >= getHeaderCount() + innerCount) {
                return TYPE_FOOTER - (position - getHeaderCount() - innerCount);
            }
            return inner.getItemViewType(position - getHeaderCount());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Footer types are checked first because every footer type is also at or below
            // TYPE_HEADER. The index is recovered by reversing the subtraction, so -1001 is header
            // 1.
            if (viewType <= TYPE_FOOTER) {
                return new FixedViewHolder(footerViews.get(TYPE_FOOTER - viewType));
            } else if (viewType <= TYPE_HEADER) {
                return new FixedViewHolder(headerViews.get(TYPE_HEADER - viewType));
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Fixed views are shown as they are and never bound; inner holders get the inner
            // position.
            if (!(holder instanceof FixedViewHolder)) {
                inner.onBindViewHolder(holder, position - getHeaderCount());
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewRecycled(ViewHolder holder) {
            // Only inner holders are passed on, since fixed holders are not recyclable.
            if (!(holder instanceof FixedViewHolder)) {
                inner.onViewRecycled(holder);
            }
        }

        @Nullable
        private View getFixedView(int position) {
            int innerCount = inner.getItemCount();
            if (position < getHeaderCount()) {
                return headerViews.get(position);
            } else if (position >= getHeaderCount() + innerCount) {
                return footerViews.get(position - getHeaderCount() - innerCount);
            }
            return null;
        }
    }

    /**
     * Holds one header or footer view. It is never recycled, because the view exists only once.
     */
    static class FixedViewHolder extends ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
            setIsRecyclable(false);
        }
    }
}
