/*
 * Attaches a ListDividerDecoration to a RecyclerView, using the orientation of its
 * LinearLayoutManager. The overloads chain together: a drawable resource id is resolved to a
 * Drawable, and the shortest form also shows a divider after the last item. The layout manager
 * must be set before calling, because its orientation is read once here.
 */
package com.norvano.czyp.util;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.norvano.czyp.ui.base.widget.ListDividerDecoration;

/**
 * 通过ListDividerDecoration来进行recyclerview的分割线的填加
 */
public class DividerUtils {

    /**
     * Checks in order for a null view, a missing layout manager and then a non-linear one,
     * throwing IllegalArgumentException for each. Subclasses such as GridLayoutManager pass the
     * instanceof check. A null divider leaves the decoration's own drawable in place.
     */
    public static void addDivider(RecyclerView recyclerView, @Nullable Drawable divider,
                                  boolean showLastItemDivider) {
        if (recyclerView == null) {
            throw new IllegalArgumentException("recyclerView is null");
        }
        if (recyclerView.getLayoutManager() == null) {
            throw new IllegalArgumentException("recyclerView.getLayoutManager() is null");
        }
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            throw new IllegalArgumentException("not support this LayoutManager");
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        ListDividerDecoration decoration = new ListDividerDecoration(recyclerView.getContext(),
                ((LinearLayoutManager) layoutManager).getOrientation(), showLastItemDivider);
        if (divider != null) {
            decoration.setDivider(divider);
        }
        recyclerView.addItemDecoration(decoration);
    }

    public static void addDivider(RecyclerView recyclerView, @DrawableRes int dividerId,
                                  boolean showLastItemDivider) {
        Drawable divider = ContextCompat.getDrawable(recyclerView.getContext(), dividerId);
        addDivider(recyclerView, divider, showLastItemDivider);
    }

    public static void addDivider(RecyclerView recyclerView, @DrawableRes int dividerId) {
        addDivider(recyclerView, dividerId, true);
    }
}
