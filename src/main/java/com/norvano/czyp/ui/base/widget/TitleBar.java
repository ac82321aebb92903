/*
 * Title bar that inflates common_title_bar into itself. setTitle sets the middle text, the left
 * button forwards taps to an OnLeftClickListener, and addRightItem appends square icon views that
 * TitleBarItemBuilder creates.
 */
package com.norvano.czyp.ui.base.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvano.czyp.R;

/**
 * Title bar: a back button on the left, the title in the middle and a row of items on the right.
 */
public class TitleBar extends RelativeLayout {

    private TextView titleView;
    private LinearLayout rightContainer;
    private OnLeftClickListener onLeftClickListener;

    /**
     * The only constructor takes attributes, so the bar is made by layout inflation.
     */
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.common_title_bar, this, true);
        titleView = (TextView) findViewById(R.id.titleBarTitle);
        rightContainer = (LinearLayout) findViewById(R.id.titleBarRight);
        // The listener is read at tap time, so setOnLeftClickListener works before or after setup;
        // with no listener set, a tap does nothing.
        findViewById(R.id.titleBarLeft).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onLeftClickListener != null) {
                    onLeftClickListener.onLeftClick(view);
                }
            }
        });
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(@StringRes int titleId) {
        titleView.setText(titleId);
    }

    public void setOnLeftClickListener(OnLeftClickListener listener) {
        onLeftClickListener = listener;
    }

    /**
     * Adds the built item at the end of the right-side row and returns it.
     */
    public View addRightItem(TitleBarItemBuilder builder) {
        View item = builder.build();
        // Each item is a square as wide and tall as the bar, so the items line up and the row
        // grows with each call.
        int size = getResources().getDimensionPixelSize(R.dimen.common_title_bar_height);
        rightContainer.addView(item, new LinearLayout.LayoutParams(size, size));
        return item;
    }

    public interface OnLeftClickListener {
        void onLeftClick(View view);
    }

    /**
     * Describes an icon item for the right side of the bar.
     */
    public static class TitleBarItemBuilder {
        /**
         * The fields keep their values between build calls, so one builder can build several alike
         * items.
         */
        private final Context context;
        private int iconRes;
        private int backgroundRes;
        private OnClickListener clickListener;

        public TitleBarItemBuilder(Context context) {
            this.context = context;
        }

        public TitleBarItemBuilder setIconRes(@DrawableRes int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public TitleBarItemBuilder setBackgroundRes(@DrawableRes int backgroundRes) {
            this.backgroundRes = backgroundRes;
            return this;
        }

        public TitleBarItemBuilder setClickListener(OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        /**
         * Package-private, so items are built only through addRightItem.
         */
        ImageView build() {
            ImageView view = new ImageView(context);
            // CENTER draws the icon at its own size in the middle of the square, without scaling
            // it.
            view.setScaleType(ImageView.ScaleType.CENTER);
            view.setImageResource(iconRes);
            // A background resource of 0, the default, keeps the ImageView's own background.
            if (backgroundRes != 0) {
                view.setBackgroundResource(backgroundRes);
            }
            view.setOnClickListener(clickListener);
            return view;
        }
    }
}
