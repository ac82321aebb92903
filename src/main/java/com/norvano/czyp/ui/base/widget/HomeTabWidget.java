/*
 * Horizontal tab bar kept in step with a ViewPager in both directions: a tap on an item sets the
 * pager's page, and the pager's page-change listener selects the matching item.
 */
package com.norvano.czyp.ui.base.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom tab bar: its HomeTabWidgetItem children, in layout order, stand for the pages of the
 * pager given to setViewPager. Tapping an item shows its page; the item of the shown page is
 * selected.
 */
public class HomeTabWidget extends LinearLayout {
    private final List<HomeTabWidgetItem> items = new ArrayList<>();
    private ViewPager viewPager;

    public HomeTabWidget(Context context) {
        this(context, null);
    }

    public HomeTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only HomeTabWidgetItem children count, so other children do not shift positions:
        // children item, divider, item give tabs 0 and 1. Items are collected only here, after
        // inflation.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof HomeTabWidgetItem) {
                addItem((HomeTabWidgetItem) child);
            }
        }
    }

    private void addItem(HomeTabWidgetItem item) {
        final int position = items.size();
        items.add(item);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewPager != null) {
                    // Jumps to the page without smooth scrolling; taps made before setViewPager do
                    // nothing.
                    viewPager.setCurrentItem(position, false);
                }
            }
        });
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelectedItem(position);
            }
        });
        // The listener fires only on later changes, so the current page's item is selected now.
        setSelectedItem(viewPager.getCurrentItem());
    }

    private void setSelectedItem(int position) {
        for (int i = 0; i < items.size(); i++) {
            // Exactly one item ends up selected, or none when position is past the last item.
            items.get(i).setSelected(i == position);
        }
    }
}
