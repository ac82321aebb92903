/*
 * Base for the app's activities that adds shared behaviour around the content view: once a layout
 * is set it hides the soft keyboard on touch and tracks keyboard visibility and height through
 * callbacks. onCreate opens the shared preferences, sets a light status bar and registers a
 * broadcast receiver for actions that subclasses supply, and onDestroy removes both the keyboard
 * listener and the receiver. Back presses and the title bar's close button go through
 * closeActivity, which deals with an open keyboard first, and canFinish can veto any finish. It
 * also reports page start and end to analytics and offers helpers for the title bar, a loading
 * dialog and a share dialog.
 */
package com.norvano.czyp.ui.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.norvano.czyp.R;
import com.norvano.czyp.engine.share.IShareable;
import com.norvano.czyp.ui.base.dialog.LoadingDialog;
import com.norvano.czyp.ui.base.widget.TitleBar;
import com.norvano.czyp.ui.common.widget.Title;
import com.norvano.czyp.ui.share.ShareDialogFragment;
import com.norvano.czyp.util.KeyboardUtils;
import com.norvano.czyp.util.WindowExtKt;
import com.growingio.android.sdk.agent.VdsAgent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseActivity extends RxAppCompatActivity implements KeyboardUtils.KeyboardCallback {

    protected TitleBar titleBarView;
    private ActionReceiver actionReceiver;
    protected View contentChild;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
    public boolean keyboardShowing;
    protected int keyboardHeight;

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        setupTouchToHide();
        bindKeyboardListener();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setupTouchToHide();
        bindKeyboardListener();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setupTouchToHide();
        bindKeyboardListener();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        // The title bar is looked up in onPostCreate, after subclasses have set their layout in
        // onCreate; its left button forces the close even while the keyboard shows.
        super.onPostCreate(savedInstanceState);
        if (getTitleBar() != null) {
            getTitleBar().setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
                @Override
                public void onLeftClick(View view) {
                    closeActivity(true);
                }
            });
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // preferences is assigned here, so it stays null until super.onCreate has run.
        preferences = getSharedPreferences("DEFAULT_PREFERENCE", Context.MODE_PRIVATE);
        WindowExtKt.setLightStatusBar(getWindow(), true);
        // getExtraActions is called from inside super.onCreate, before the rest of a subclass's
        // onCreate has run, so it cannot depend on fields set there.
        registerDefaultActions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page is reported under the simple class name, so each subclass appears under its own
        // name.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // With the keyboard open, back only hides it; a second press finishes the activity.
        closeActivity(false);
    }

    @Override
    protected void onDestroy() {
        unbindKeyboardListener();
        // Any exception from unregistering is swallowed, so super.onDestroy still runs.
        try {
            if (actionReceiver != null)
                unregisterReceiver(actionReceiver);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    public TitleBar getTitleBar() {
        // Looked up by R.id.titleBar and cached once found; it is null when the layout has no such
        // view, and setTitle then falls back to the window title.
        if (titleBarView == null) {
            titleBarView = (TitleBar) findViewById(R.id.titleBar);
        }
        return titleBarView;
    }

    @Override
    public void setTitle(CharSequence title) {
        if (getTitleBar() != null)
            getTitleBar().setTitle(title);
        else super.setTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        if (getTitleBar() != null)
            getTitleBar().setTitle(titleId);
        else super.setTitle(titleId);
    }


    public void setTitleDividerVisible(boolean visible) {
        View titleDivider = findViewById(R.id.titleDivider);
        if (titleDivider != null)
            titleDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public ImageView addTitleAction(@DrawableRes int iconRes, View.OnClickListener onClickListener) {
        // An icon can only be added when the title bar is a Title; otherwise null is returned and
        // the listener is never attached.
        if (getTitleBar() != null && getTitleBar() instanceof Title)
            return (((Title) getTitleBar()).addRightImage(iconRes, onClickListener));
        return null;
    }

    public void closeActivity(boolean forceClose) {
        // Without forceClose the first call only hides the keyboard and returns; the activity
        // finishes once the keyboard is hidden or the close is forced.
        if (keyboardShowing) {
            KeyboardUtils.hideKeyboard(getCurrentFocus());
            if (!forceClose)
                return;
        }
        finish();
    }

    @Override
    public void finish() {
        // Every finish, closeActivity included, passes through canFinish, and a false result
        // leaves the activity open.
        if (canFinish())
            super.finish();
    }

    protected boolean canFinish() {
        return true;
    }

    public void registerDefaultActions() {
        registerActions(null);
    }

    protected String[] getExtraActions() {
        return null;
    }

    final protected void registerActions(@Nullable String[] actions) {
        IntentFilter intentFilter = new IntentFilter();
        List<String> extraActions = new ArrayList<>();
        // Actions from the argument and from getExtraActions are merged into one filter; with
        // neither, the filter has no actions.
        if (getExtraActions() != null) {
            extraActions = Arrays.asList(getExtraActions());
        }
        // With null actions and no extra actions the filter is empty, but the receiver is still
        // registered so onDestroy can unregister it.
        if (actions != null) {
            for (String action : actions)
                intentFilter.addAction(action);
        }
        for (String action : extraActions)
            intentFilter.addAction(action);
        // One receiver is kept in actionReceiver, and onDestroy unregisters that instance.
        if (actionReceiver == null) {
            actionReceiver = new ActionReceiver();
        }
        registerReceiver(actionReceiver, intentFilter);
    }

    protected void onActionReceived(Context context, @NonNull Intent intent) {
    }

    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are dropped, so onActionReceived only sees intents that
            // carry one.
            if (intent == null || intent.getAction() == null) return;
            onActionReceived(context, intent);
        }
    }

    private void setupTouchToHide() {
        // The first child of the content frame is the root of the layout just set; it is kept in
        // contentChild and, when enabled, hides the keyboard on each ACTION_DOWN.
        ViewGroup contentContainer = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        if (contentContainer != null && contentContainer.getChildCount() > 0) {
            contentChild = contentContainer.getChildAt(0);
            if (isTouchToHideEnabled()) {
                contentChild.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                KeyboardUtils.hideKeyboard(view);
                                break;
                        }
                        // Returning false leaves the event unconsumed, so the view's own touch
                        // handling still runs after the keyboard is hidden.
                        return false;
                    }
                });
            }
        }
    }

    protected boolean isTouchToHideEnabled() {
        return true;
    }

    private void bindKeyboardListener() {
        // The returned listener is kept so onDestroy can detach it; visibility and height arrive
        // through the two callbacks below.
        keyboardListener = KeyboardUtils.attachKeyboardListener(this, this);
    }

    private void unbindKeyboardListener() {
        if (keyboardListener != null)
            KeyboardUtils.detachKeyboardListener(this, keyboardListener);
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean shown) {
        // closeActivity reads this flag to decide whether back only hides the keyboard.
        keyboardShowing = shown;
    }

    @Override
    public void onKeyboardHeightChanged(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
    }


    protected LoadingDialog loadingDialog;

    /**
     * 显示加载框
     */
    public void showLoadingDialog() {
        // A new dialog is created only when none is showing, so repeated calls while one is
        // visible do nothing; the user cannot cancel it.
        if (loadingDialog == null || (loadingDialog != null && !loadingDialog.isShowing())) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
            loadingDialog.setCancelable(false);
        }
    }

    /**
     * 隐藏加载框
     */
    public void dismissLoadingDialog() {
        // Does nothing when no dialog was ever created.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected SharedPreferences preferences;

    public void showShareDialog(IShareable shareable) {
        // The shareable is passed to the fragment under the "share" key, which is also the
        // fragment tag.
        ShareDialogFragment fragment = new ShareDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("share", shareable);
        fragment.setArguments(args);
        FragmentManager fm = getSupportFragmentManager();
        // A DialogFragment is shown through the analytics agent's helper, which records the
        // display; any other fragment falls back to its own show.
        if (!(fragment instanceof DialogFragment)) {
            fragment.show(fm, "share");
        } else {
            VdsAgent.showDialogFragment((DialogFragment) fragment, fm, "share");
        }
    }
}
