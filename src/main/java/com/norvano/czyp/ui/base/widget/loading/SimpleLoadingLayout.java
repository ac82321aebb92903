/*
 * Extends the state-switching layout with text, icons and a retry callback for its empty and error
 * views. Text and drawable attributes are read in the constructor, after the base constructor has
 * run, and held in fields. Once inflation finishes and the base class has placed its state views,
 * onFinishInflate pushes each non-null value into the matching nested TextView or ImageView and
 * hooks up the retry view. The setters also store their value, so a value given while no matching
 * view exists is still kept in the field. The show methods are thin names for the base states.
 */
package com.norvano.czyp.ui.base.widget.loading;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvano.czyp.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class SimpleLoadingLayout extends LoadingLayout {
    private CharSequence emptyText;
    private Drawable emptyDrawable;
    private CharSequence errorText;
    private Drawable errorDrawable;
    private OnClickListener retryListener;

    public SimpleLoadingLayout(@NonNull Context context) {
        this(context, null);
    }

    public SimpleLoadingLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        // The two-argument constructor, used for XML inflation, makes the theme's
        // loadingLayoutStyle attribute the default style source.
        this(context, attrs, R.attr.loadingLayoutStyle);
    }

    public SimpleLoadingLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The base constructor gets defStyleRes 0, but this class's own attributes fall back to
        // Widget_LoadingLayout when the theme does not supply the default style attribute.
        readAttributes(context, attrs, defStyleAttr, R.style.Widget_LoadingLayout);
    }

    @TargetApi(value = 21)
    public SimpleLoadingLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        // super must run first: it finds or inflates the empty and error views, and only after
        // that can the nested text and icon views below be found.
        super.onFinishInflate();

        if (emptyText != null) {
            setEmptyText(emptyText);
        }

        if (emptyDrawable != null) {
            setEmptyDrawable(emptyDrawable);
        }

        if (errorText != null) {
            setErrorText(errorText);
        }

        if (errorDrawable != null) {
            setErrorDrawable(errorDrawable);
        }

        // The retry view is looked up once here; if the error layout has none, no click listener
        // is attached and setRetryListener has no effect.
        View view = findNestedView(R.id.ll__errorRetry);

        if (view != null) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The listener field is read at click time, so it may be set or replaced after
                    // inflation.
                    if (retryListener != null) {
                        retryListener.onClick(v);
                    }
                }
            });
        }
    }

    private void readAttributes(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SimpleLoadingLayout, defStyleAttr, defStyleRes);

        // Absent attributes give null and are skipped in onFinishInflate.
        emptyText = array.getString(R.styleable.SimpleLoadingLayout_emptyText);
        emptyDrawable = array.getDrawable(R.styleable.SimpleLoadingLayout_emptyDrawable);
        errorText = array.getString(R.styleable.SimpleLoadingLayout_errorText);
        errorDrawable = array.getDrawable(R.styleable.SimpleLoadingLayout_errorDrawable);

        array.recycle();
    }

    public void setEmptyText(@StringRes int textRes) {
        // Resolves the string and then goes through the CharSequence overload, so the field and
        // the view stay in step.
        setEmptyText(getResources().getString(textRes));
    }

    public void setEmptyText(CharSequence text) {
        emptyText = text;

        // If no such view is found yet, only the field is updated.
        TextView textView = findNestedView(R.id.ll__emptyText);

        if (textView != null) {
            textView.setText(text);
        }
    }

    public void setEmptyDrawable(@DrawableRes int resId) {
        setEmptyDrawable(ContextCompat.getDrawable(getContext(), resId));
    }

    public void setEmptyDrawable(Drawable drawable) {
        emptyDrawable = drawable;

        ImageView imageView = findNestedView(R.id.ll__emptyIcon);

        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    public void setErrorText(@StringRes int textRes) {
        setErrorText(getResources().getString(textRes));
    }

    public void setErrorText(CharSequence text) {
        errorText = text;

        TextView textView = findNestedView(R.id.ll__errorText);

        if (textView != null) {
            textView.setText(text);
        }
    }

    public void setErrorDrawable(@DrawableRes int resId) {
        setErrorDrawable(ContextCompat.getDrawable(getContext(), resId));
    }

    public void setErrorDrawable(Drawable drawable) {
        errorDrawable = drawable;

        ImageView imageView = findNestedView(R.id.ll__errorIcon);

        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Register a callback response to user retry action on feedback.
     *
     * @param listener The callback that will run.
     */
    public void setRetryListener(OnClickListener listener) {
        retryListener = listener;
    }

    /**
     * Show the layout's content.
     */
    public void showContent() {
        setState(1);
    }

    /**
     * Display the layout's loading state.
     */
    public void showLoading() {
        // If no loading view was found or inflated, setState ignores the call and the current view
        // stays visible.
        setState(4);
    }

    /**
     * Display the layout's empty state.
     */
    public void showEmpty() {
        setState(2);
    }

    /**
     * Display the layout's error state.
     */
    public void showError() {
        setState(3);
    }

    @Nullable
    private <T extends View> T findNestedView(@IdRes int id) {
        return searchView(this, id);
    }

    @Nullable
    @SuppressWarnings(value = "unchecked")
    private <T extends View> T searchView(View view, @IdRes int id) {
        T result = null;

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;

            int count = viewGroup.getChildCount();

            for (int index = 0; index < count; index++) {
                View child = viewGroup.getChildAt(index);

                // Nested LoadingLayouts are skipped so their own state views with the same ids are
                // never picked up.
                if (!(child instanceof LoadingLayout)) {
                    result = searchView(child, id);

                    if (result != null) {
                        break;
                    }
                }
            }
        } else {
            // Only leaf views are tested: findViewById on a plain View matches the view itself, so
            // a ViewGroup carrying the id is not returned by this search.
            result = (T) view.findViewById(id);
        }

        return result;
    }
}
