/*
 * Soft keyboard helpers. hideKeyboard asks the input method manager to close the keyboard for a
 * view's window, and attachKeyboardListener infers the keyboard's state from layout passes. The
 * listener that attach returns is the handle detach needs. Each attached listener keeps its own
 * last shown state and height, starting hidden at 0, so nothing is reported until the first
 * change.
 */
package com.norvano.czyp.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具类: hides the keyboard and tells a callback when it shows, hides or changes height.
 */
public class KeyboardUtils {

    public static void hideKeyboard(View view) {
        // getCurrentFocus() may give null when nothing has focus.
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Watches the activity's content frame: the part of the window the visible frame leaves
     * uncovered at the bottom is taken as the keyboard. The height is reported before the
     * shown state, so a callback of the state already sees the new height.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener attachKeyboardListener(Activity activity,
                                                                                final KeyboardCallback callback) {
        final View content = activity.findViewById(android.R.id.content);
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean shown;
            private int height;

            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass of the window, so it recomputes from scratch each time
                // and reports only changes.
                Rect visible = new Rect();
                content.getWindowVisibleDisplayFrame(visible);
                int screenHeight = content.getRootView().getHeight();
                // With a root height of 1920 the threshold is 480: a visible bottom of 1794 covers
                // 126 and counts as hidden with height 0, while a visible bottom of 1100 covers
                // 820 and counts as shown with height 820.
                int covered = screenHeight - visible.bottom;
                // Less than a quarter of the screen is a navigation bar, not a keyboard.
                boolean nowShown = covered > screenHeight / 4;
                int nowHeight = nowShown ? covered : 0;
                if (nowHeight != height) {
                    height = nowHeight;
                    callback.onKeyboardHeightChanged(nowHeight);
                }
                if (nowShown != shown) {
                    shown = nowShown;
                    callback.onKeyboardVisibilityChanged(nowShown);
                }
            }
        };
        content.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        return listener;
    }

    public static void detachKeyboardListener(Activity activity,
                                              ViewTreeObserver.OnGlobalLayoutListener listener) {
        View content = activity.findViewById(android.R.id.content);
        // This looks up the same content view as attach, so the activity passed must be the one
        // the listener was attached to.
        content.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    public interface KeyboardCallback {
        void onKeyboardVisibilityChanged(boolean visible);

        void onKeyboardHeightChanged(int height);
    }
}
