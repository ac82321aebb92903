/*
 * Adds a loading-state layout, found by R.id.loadingLayout, to the base activity and sends its
 * retry button to onRetry, which subclasses implement. The view is looked up lazily and cached, so
 * getLoadingLayout also works before onPostCreate.
 */
package com.norvano.czyp.ui.base.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.norvano.czyp.R;
import com.norvano.czyp.ui.base.widget.loading.SimpleLoadingLayout;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public abstract class BaseLoadingLayoutActivity extends BaseActivity {

    private SimpleLoadingLayout loadingLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (loadingLayout == null) {
            loadingLayout = (SimpleLoadingLayout) findViewById(R.id.loadingLayout);
        }
        // The listener is set in onPostCreate, after onCreate has set the layout, so the layout
        // must contain a view with that id by then.
        loadingLayout.setRetryListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                // The click is reported to the analytics agent before onRetry runs.
                VdsAgent.onClick(this, view);
                onRetry();
            }
        });
    }

    public abstract void onRetry();

    public SimpleLoadingLayout getLoadingLayout() {
        if (loadingLayout == null) {
            loadingLayout = (SimpleLoadingLayout) findViewById(R.id.loadingLayout);
        }
        return loadingLayout;
    }
}
