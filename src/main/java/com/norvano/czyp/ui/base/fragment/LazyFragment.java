/*
 * Defers building a fragment's content until it first becomes visible. initView installs a state
 * layout as the root. onViewCreated and setUserVisibleHint both call checkFirstVisible, which
 * fires onFirstVisible once, when the view exists and the hint is true, whichever of the two
 * happens last.
 */
package com.norvano.czyp.ui.base.fragment;

import android.os.Bundle;
import android.view.View;

import com.norvano.czyp.R;
import com.norvano.czyp.ui.base.widget.loading.SimpleLoadingLayout;

/**
 * Fragment whose content (getLayoutResId()) is inflated only when it is first shown to the user,
 * inside a state view that can show loading, empty and error instead of it. Then
 * onCreateContent and onLazyInit run, once.
 */
public abstract class LazyFragment extends BaseFragment {

    private SimpleLoadingLayout multiStateView;
    private Bundle savedState;
    private boolean firstVisibleDone;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Kept so that onCreateContent, which runs later, still gets the bundle initView was
        // given.
        savedState = savedInstanceState;
        setContentView(R.layout.common_fragment_base_lazy_root);
        multiStateView = (SimpleLoadingLayout) contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        checkFirstVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager may set the hint before the view exists; the viewCreated check then waits for
        // onViewCreated.
        checkFirstVisible();
    }

    /**
     * A pager hides its other pages through the visible hint; a fragment outside a pager keeps the
     * hint true, so it counts as visible once its view exists.
     */
    private void checkFirstVisible() {
        if (!firstVisibleDone && viewCreated && getUserVisibleHint()) {
            // Set before the call, so a hint change made during onFirstVisible cannot fire it a
            // second time.
            firstVisibleDone = true;
            onFirstVisible();
        }
    }

    public void onFirstVisible() {
        if (getLayoutResId() != 0) {
            multiStateView.setView(layoutInflater.inflate(getLayoutResId(), multiStateView, false), 1);
        }
        // Runs even when getLayoutResId() is 0, and only after any inflated content is in place.
        onCreateContent(savedState);
        onLazyInit();
    }

    public void onCreateContent(Bundle savedInstanceState) {
    }

    public void onLazyInit() {
    }

    /**
     * 0 means no lazy content; a subclass may then set its content itself in initView.
     */
    protected int getLayoutResId() {
        return 0;
    }

    public SimpleLoadingLayout getMultiStateView() {
        return multiStateView;
    }
}
