/*
 * Shows a modal progress dialog with a wait message and an animated progress image, which starts
 * spinning on show() and stops on dismiss(). The back key and outside taps do not close it. A task
 * stored in the dialog is cancelled with interruption when the dialog is cancelled.
 */
package com.norvano.czyp.ui.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.norvano.czyp.R;

public class LoadingDialog extends Dialog {

    /**
     * Because the dialog is not cancelable by the user, this runs only when cancel() is called in
     * code; with no task set it does nothing.
     */
    private final OnCancelListener cancelListener = new OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (task != null) {
                task.cancel(true);
            }
        }
    };

    private TextView messageView;
    private View progressView;
    /**
     * Package-visible so code in the same package can attach the running task before the dialog is
     * cancelled.
     */
    AsyncTask task = null;

    public LoadingDialog(Context context) {
        super(context, R.style.Theme_Dialog_ProgressDialog);
        setCancelable(false);
        setContentView(R.layout.common_dialog_loading);
        messageView = (TextView) findViewById(R.id.tv_text);
        messageView.setText(R.string.common_wait);
        progressView = findViewById(R.id.iv_progress);
        setOnCancelListener(cancelListener);
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        progressView.clearAnimation();
    }

    @Override
    public final void show() {
        super.show();
        // The animation is loaded again on every show, so each show/dismiss cycle restarts it from
        // the beginning.
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.common_loading);
        progressView.startAnimation(anim);
    }

}
