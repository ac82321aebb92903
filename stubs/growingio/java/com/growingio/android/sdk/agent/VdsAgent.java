// Stand-in for the GrowingIO SDK's instrumentation hooks (the SDK is not served here): a click is
// only noted by the real SDK, and a dialog fragment is shown as the call it stands for would.
package com.growingio.android.sdk.agent;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

public class VdsAgent {
    public static void onClick(Object listener, View view) {
    }

    public static void showDialogFragment(DialogFragment fragment, FragmentManager manager, String tag) {
        fragment.show(manager, tag);
    }
}
