/*
 * Lets the activity draw behind a transparent status bar and reports the system window insets to a
 * listener. From Lollipop on, construction turns on fitsSystemWindows and switches the host window
 * to a fullscreen layout. Each inset dispatch then hands all four insets to the listener. The
 * frame itself keeps only the bottom inset, so content reaches the top edge while staying above
 * the bottom system bar.
 */
package com.norvano.czyp.ui.base.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.norvano.czyp.util.ContextExtKt;

public class FullInsetsFrameLayout extends FrameLayout {
    private InsetsChangedListener insetsListener;

    public void setOnInsetsChangedListener(InsetsChangedListener listener) {
        insetsListener = listener;
    }

    public FullInsetsFrameLayout(final Context context) {
        super(context);
        setupSystemUi();
    }

    public FullInsetsFrameLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setupSystemUi();
    }

    public FullInsetsFrameLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setupSystemUi();
    }

    private void setupSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewCompat.setFitsSystemWindows(this, true);
            Activity activity = ContextExtKt.getActivity(getContext());
            // When no activity is found, only fitsSystemWindows is set and the window's flags and
            // status bar color are left alone.
            if (activity != null) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                activity.getWindow().setStatusBarColor(Color.parseColor("#00000000"));
            }
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(final WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && insets != null) {
            Rect rect = new Rect();
            rect.left = insets.getSystemWindowInsetLeft();
            rect.top = insets.getSystemWindowInsetTop();
            rect.right = insets.getSystemWindowInsetRight();
            rect.bottom = insets.getSystemWindowInsetBottom();
            // The listener is optional. It receives the full insets, including the top and side
            // values that the frame drops below.
            if (insetsListener != null) {
                insetsListener.onInsetsChanged(rect);
            }
            // Left, top and right are zeroed before calling super, so the default
            // fitsSystemWindows handling pads only the bottom.
            return super.onApplyWindowInsets(insets.replaceSystemWindowInsets(0, 0, 0, insets.getSystemWindowInsetBottom()));
        } else {
            // Before Lollipop, or when insets are null, the listener is not called and the insets
            // pass through unchanged.
            return super.onApplyWindowInsets(insets);
        }
    }

    public interface InsetsChangedListener {
        void onInsetsChanged(Rect insets);
    }
}
