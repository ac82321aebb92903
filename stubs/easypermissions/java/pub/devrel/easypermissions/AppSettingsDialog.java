// Stand-in for EasyPermissions' AppSettingsDialog, support-library version (the library is not
// served here): explains a permanently denied permission and opens the app's system settings.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

public class AppSettingsDialog {
    private static final int DEFAULT_SETTINGS_REQ_CODE = 16061;

    private final Object mHost;
    private final Context mContext;
    private final String mTitle;
    private final String mRationale;
    private final String mPositiveButtonText;
    private final String mNegativeButtonText;

    private AppSettingsDialog(Builder builder) {
        mHost = builder.mHost;
        mContext = builder.mContext;
        mTitle = builder.mTitle;
        mRationale = builder.mRationale;
        mPositiveButtonText = builder.mPositiveButtonText;
        mNegativeButtonText = builder.mNegativeButtonText;
    }

    public void show() {
        new AlertDialog.Builder(mContext)
                .setTitle(mTitle)
                .setMessage(mRationale)
                .setCancelable(false)
                .setPositiveButton(mPositiveButtonText != null ? mPositiveButtonText : mContext.getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                        .setData(Uri.fromParts("package", mContext.getPackageName(), null));
                                if (mHost instanceof Fragment) {
                                    ((Fragment) mHost).startActivityForResult(intent, DEFAULT_SETTINGS_REQ_CODE);
                                } else {
                                    ((Activity) mHost).startActivityForResult(intent, DEFAULT_SETTINGS_REQ_CODE);
                                }
                            }
                        })
                .setNegativeButton(mNegativeButtonText != null ? mNegativeButtonText : mContext.getString(android.R.string.cancel), null)
                .show();
    }

    public static class Builder {
        private final Object mHost;
        private final Context mContext;
        private String mTitle;
        private String mRationale;
        private String mPositiveButtonText;
        private String mNegativeButtonText;

        public Builder(@NonNull Activity activity) {
            mHost = activity;
            mContext = activity;
        }

        public Builder(@NonNull Fragment fragment) {
            mHost = fragment;
            mContext = fragment.getContext();
        }

        public Builder setTitle(@StringRes int title) {
            mTitle = mContext.getString(title);
            return this;
        }

        public Builder setRationale(@StringRes int rationale) {
            mRationale = mContext.getString(rationale);
            return this;
        }

        public Builder setPositiveButton(@StringRes int textId) {
            mPositiveButtonText = mContext.getString(textId);
            return this;
        }

        public Builder setNegativeButton(@StringRes int textId) {
            mNegativeButtonText = mContext.getString(textId);
            return this;
        }

        /**
         * An unset title or rationale stays null here, so the dialog shows none; the library's
         * build() falls back to its own default texts.
         */
        public AppSettingsDialog build() {
            return new AppSettingsDialog(this);
        }
    }
}
