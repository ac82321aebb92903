/*
 * Base row holder that inflates its layout into itemView and gives subclasses hooks for setup,
 * binding, recycling and opening a share dialog.
 */
package com.norvano.czyp.ui.base.adapter;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.norvano.czyp.engine.share.IShareable;
import com.norvano.czyp.ui.base.activity.BaseActivity;
import com.norvano.czyp.util.ContextExtKt;

/**
 * Holder of one row inflated from a layout. initViews and initListeners run once, when the holder
 * is made; bind runs on every bind, after BaseRecyclerAdapter has set item.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * The item last bound to this holder.
     */
    public Object item;

    public BaseViewHolder(@LayoutRes int layoutRes, ViewGroup parent) {
        // Inflated against parent to get its layout params, but not attached, because RecyclerView
        // attaches the view itself.
        super(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
        // These hooks run inside this constructor, before a subclass's own field initializers, and
        // those initializers would overwrite any field the hooks set.
        initViews();
        initListeners();
    }

    protected void initViews() {
    }

    protected void initListeners() {
    }

    protected abstract void bind(Object item, int position);

    /**
     * Called from BaseRecyclerAdapter.onViewRecycled when the row is recycled.
     */
    protected void onRecycled() {
    }

    /**
     * Opens the share dialog of the hosting BaseActivity; does nothing in any other activity.
     */
    protected void share(IShareable shareable) {
        Activity activity = ContextExtKt.getActivity(itemView.getContext());
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showShareDialog(shareable);
        }
    }
}
