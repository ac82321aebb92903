/*
 * Builds a fragment base that creates one FrameLayout root once and hands the same root back when
 * the view is recreated. Subclasses fill that root through setContentView and look views up inside
 * the current content. The fragment reports page start and end to an analytics agent in onResume
 * and onPause. It registers a broadcast receiver on the host activity in onCreate and unregisters
 * it in onDetach. setContentView and findView depend on onCreateView having already stored the
 * inflater and root, so initView is the first safe place to call them.
 */
package com.norvano.czyp.ui.base.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norvano.czyp.R;
import com.norvano.czyp.engine.share.IShareable;
import com.norvano.czyp.ui.base.activity.BaseActivity;
import com.norvano.czyp.ui.base.widget.TitleBar;
import com.norvano.czyp.util.ContextExtKt;
import com.norvano.czyp.util.Logger;
import com.trello.rxlifecycle2.components.support.RxFragment;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

public class BaseFragment extends RxFragment {

    private static final String TAG = BaseFragment.class.getSimpleName();
    private ActionReceiver actionReceiver;
    protected SharedPreferences preferences;

    protected TitleBar titleBar;

    protected boolean viewReused;
    protected boolean viewCreated;

    protected FrameLayout rootView;
    protected View contentView;

    protected LayoutInflater layoutInflater;
    protected ViewGroup container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every fragment reads the same private preferences file by a fixed name.
        preferences = getContext().getSharedPreferences("DEFAULT_PREFERENCE", Context.MODE_PRIVATE);
        // Runs in onCreate, after attach, so getActivity() is available for the registration;
        // subclasses override registerDefaultActions to listen for their own actions.
        registerDefaultActions();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("onCreateView");
        layoutInflater = inflater;
        this.container = container;
        // The root survives onDestroyView, so a later onCreateView returns it with viewReused true
        // and skips initView; subclasses can check viewReused to avoid binding twice.
        if (rootView == null) {
            viewReused = false;
            rootView = (FrameLayout) layoutInflater.inflate(R.layout.common_fragment_base_empty_root, container, false);
            initView(savedInstanceState);
        } else {
            viewReused = true;
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        // The kept root must leave its old container, because adding a view that still has a
        // parent throws IllegalStateException on reuse.
        if (rootView != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onDetach() {
        Logger.debug("onDetach");
        super.onDetach();
        try {
            // unregisterReceiver throws when the receiver was never registered; any exception here
            // is ignored so detach always continues.
            getActivity().unregisterReceiver(actionReceiver);
        } catch (Exception e) {

        }

        // clear the private child fragment manager field via reflection
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            // If the field cannot be found or set, the failure is only logged and detach
            // continues.
            Log.e(TAG, e.getMessage(), e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public void initView(Bundle savedInstanceState) {
        Logger.debug("onCreateView");
    }

    public void setContentView(int resId) {
        // The root is passed only for layout parameters; attaching is left to
        // setContentView(View), which replaces any previous content.
        setContentView(layoutInflater.inflate(resId, rootView, false));
    }

    public void setContentView(View contentView) {
        rootView.removeAllViews();
        rootView.addView(contentView);
        this.contentView = contentView;
    }

    /**
     * Returns null before any content is set; the cast is unchecked, so asking for the wrong view
     * type fails with ClassCastException at the caller.
     */
    public <T extends View> T findView(int id) {
        return contentView != null ? (T) contentView.findViewById(id) : null;
    }

    public TitleBar getTitleBar() {
        // The lookup is cached once it finds a title bar; while it returns null, each call
        // searches again.
        if (titleBar == null) {
            titleBar = findView(R.id.titleBar);
        }
        return titleBar;
    }

    public void setTitle(CharSequence title) {
        if (getTitleBar() != null) {
            getTitleBar().setTitle(title);
        } else {
            // Layouts without a titleBar view fall back to the activity's own title.
            getActivity().setTitle(title);
        }
    }


    protected void onActionReceived(Context context, Intent intent) {

    }

    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are dropped before they reach subclasses.
            if (intent != null && intent.getAction() != null) {
                onActionReceived(context, intent);
            }
        }
    }

    /**
     * A null array gives an empty filter; one receiver instance is created and reused for every
     * registration.
     */
    protected final void registerActions(String[] actions) {
        IntentFilter filter = new IntentFilter();
        if (actions != null) {
            for (String a : actions)
                filter.addAction(a);
        }
        if (actionReceiver == null) {
            actionReceiver = new ActionReceiver();
        }
        getActivity().registerReceiver(actionReceiver, filter);
    }

    public void registerDefaultActions() {
        registerActions(null);
    }

    protected void share(IShareable target) {
        Activity activity = ContextExtKt.getActivity(getContext());
        // Sharing works only when the context resolves to a BaseActivity; otherwise the call does
        // nothing.
        if (activity != null && activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            baseActivity.showShareDialog(target);
        }
    }

}
