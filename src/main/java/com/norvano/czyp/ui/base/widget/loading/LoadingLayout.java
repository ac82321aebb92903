package com.norvano.czyp.ui.base.widget.loading;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.norvano.czyp.R;
import com.norvano.czyp.util.Logger;

/**
 * This custom view switches between views that represents a current state, that can be Content, Empty, Error or Loading.
 * States: 1 content, 2 empty, 3 error, 4 loading.
 */
public class LoadingLayout extends FrameLayout {
    /**
     * Layout resources read from attributes. -1 means the attribute was absent, and then no view
     * is inflated for that state.
     */
    @LayoutRes
    private int emptyLayoutRes;
    @LayoutRes
    private int errorLayoutRes;
    @LayoutRes
    private int loadingLayoutRes;
    /**
     * Maps a state number (1 content, 2 empty, 3 error, 4 loading) to its view, with at most one
     * view per state.
     */
    private SparseArray<View> views = new SparseArray<>();
    /**
     * Starts at content, so views registered during inflation are hidden unless they belong to
     * state 1.
     */
    private int currentState = 1;

    public LoadingLayout(@NonNull Context context) {
        this(context, null);
    }

    public LoadingLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(value = 21)
    public LoadingLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void readAttributes(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.LoadingLayout, defStyleAttr, defStyleRes);

        // A missing attribute gives -1.
        emptyLayoutRes = array.getResourceId(R.styleable.LoadingLayout_emptyLayout, -1);
        errorLayoutRes = array.getResourceId(R.styleable.LoadingLayout_errorLayout, -1);
        loadingLayoutRes = array.getResourceId(R.styleable.LoadingLayout_loadingLayout, -1);

        array.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // A child with the content id wins; otherwise the first child is treated as content.
        View contentView = findViewById(R.id.ll__content);

        // Find content view
        if (contentView == null) {
            contentView = getChildAt(0);
        }

        // Children from XML are already attached, so they are only registered, not added again.
        if (contentView != null) {
            putView(contentView, 1, false);
        }

        // Find empty view
        View emptyView = findViewById(R.id.ll__empty);

        // A view found by id takes precedence over the layout attribute. The inflated fallback is
        // added as a new child.
        if (emptyView != null) {
            putView(emptyView, 2, false);
        } else if (emptyLayoutRes != -1) {
            setLayout(emptyLayoutRes, 2);
        }

        // Find error view
        View errorView = findViewById(R.id.ll__error);

        if (errorView != null) {
            putView(errorView, 3, false);
        } else if (errorLayoutRes != -1) {
            setLayout(errorLayoutRes, 3);
        }

        // Find loading view
        View loadingView = findViewById(R.id.ll__loading);

        if (loadingView != null) {
            putView(loadingView, 4, false);
        } else if (loadingLayoutRes != -1) {
            setLayout(loadingLayoutRes, 4);
        }

        // currentState is already 1 here, so this call changes nothing. putView has already hidden
        // every non-content view.
        setState(1);
    }

    /**
     * Set the layout's state.
     *
     * @param state The state to be set.
     */
    public void setState(int state) {
        Logger.log("loading -> state: " + state);
        // Unknown states and states with no view are ignored, and currentState is left unchanged.
        // The call is logged even then.
        if (currentState != state) {
            View view = getStateView(state);

            if (view != null) {
                View currentView = getStateView(currentState);

                if (currentView != null) {
                    // The old view is hidden before the new one is shown, so only one state view
                    // is visible at a time.
                    currentView.setVisibility(View.GONE);
                }

                view.setVisibility(View.VISIBLE);

                currentState = state;
            }
        }
    }

    /**
     * Gets the view for a specific state.
     *
     * @param state The state of the view.
     * @return The view assigned to the state.
     */
    @Nullable
    public View getStateView(int state) {
        return views.get(state);
    }

    /**
     * Retrieves the current layout's state.
     *
     * @return The layout's current state.
     */
    public int getCurrentState() {
        return currentState;
    }

    /**
     * Assign views to be used as representation of the layout's states.
     * The view is added to this layout, replacing and removing any view already assigned to the state.
     *
     * @param view  The view to be used.
     * @param state The state of the created view.
     */
    public void setView(View view, int state) {
        putView(view, state, true);
    }

    /**
     * @param view   The view to be added.
     * @param state  The state to be assigned to it.
     * @param attach Should the view be attached to this layout?
     */
    protected void putView(View view, int state, boolean attach) {
        // With attach, a view already assigned to this state is removed from the layout before the
        // new one is added.
        if (attach) {
            View oldView = getStateView(state);

            if (oldView != null) {
                removeView(oldView);
            }

            addView(view);
        }

        views.put(state, view);

        // Visibility follows currentState, so a view for the current state shows at once and all
        // others stay hidden.
        if (currentState == state) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Create a new assigned layout. This method is used when the view is not found in this layout.
     *
     * @param layoutRes The layout resource to be used.
     * @param state     The state of the created view.
     */
    public void setLayout(@LayoutRes int layoutRes, int state) {
        // Inflating against this parent with attachToRoot false gives the view this layout's
        // params. setView then adds it and replaces any earlier view for the state.
        View view = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);

        setView(view, state);
    }


}
