/*
 * A tab item with an icon, a title and an unread badge, inflated from a layout into this
 * RelativeLayout. Its appearance is held in fields. A styled-attribute array, from XML attributes
 * or from a style resource, fills those fields in applyAttributes, and refreshViews copies them
 * into the child views. The public setters change one field and its view directly, without a full
 * refresh. The views must be inflated before any attributes are applied.
 */
package com.norvano.czyp.ui.base.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvano.czyp.R;
import com.norvano.czyp.util.StringUtils;

public class HomeTabWidgetItem extends RelativeLayout {
    private Drawable icon;

    /**
     * These fields are nullable. Null means the attribute was never supplied, and refreshViews
     * then leaves the inflated layout's own value in place.
     */
    private Integer topMargin;
    private Integer textBottomMargin;
    private ColorStateList unreadColor;
    private ColorStateList textColor;
    private Integer iconWidth;
    private Integer iconHeight;
    private Integer iconBottomMargin;
    private Integer unreadTextSize;
    private Integer textSize;
    private Drawable unreadBackground;
    private String unreadText;
    private String text;

    /**
     * Assigned once by inflateViews and used by refreshViews and every setter.
     */
    TextView titleView;
    ImageView iconView;
    TextView unreadView;

    public HomeTabWidgetItem(Context context) {
        this(context, null);
    }

    public HomeTabWidgetItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeTabWidgetItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must happen first, because applyAttributes ends in refreshViews, which writes
        // to these views.
        inflateViews();
        // The one- and two-argument constructors pass null attrs, so no XML values are read here.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.HomeTabWidgetItem);
        applyAttributes(a);
    }

    /**
     * Builds the item with no XML attributes, then applies styleRes through setStyle. The style's
     * values then replace those from the first pass.
     */
    public HomeTabWidgetItem(Context context, @StyleRes int styleRes) {
        this(context, null);
        setStyle(styleRes);
    }

    /**
     * Dimensions are read only when present, so absent ones keep their previous field value. The
     * array is recycled here and must not be reused. A null array just pushes the current fields
     * into the views again.
     */
    public void applyAttributes(TypedArray a) {
        // Dimensions keep their old value when absent, but icon, text, unread text, background and
        // both color lists are reassigned on every call. They become null when the array lacks
        // them, so a style that omits them clears values that were set earlier.
        if (a != null) {
            icon = a.getDrawable(R.styleable.HomeTabWidgetItem_tabWidgetIcon);
            text = a.getString(R.styleable.HomeTabWidgetItem_tabWidgetText);

            unreadText = a.getString(R.styleable.HomeTabWidgetItem_tabWidgetUnreadText);
            unreadBackground = a.getDrawable(R.styleable.HomeTabWidgetItem_tabWidgetUnreadBackground);
            // The -1 fallback is never used here, because hasValue guards the read. The same holds
            // for the fallbacks of the later dimension reads.
            if (a.hasValue(R.styleable.HomeTabWidgetItem_tabWidgetIconWidth)) {
                iconWidth = a.getDimensionPixelSize(R.styleable.HomeTabWidgetItem_tabWidgetIconWidth, -1);
            }
            if (a.hasValue(R.styleable.HomeTabWidgetItem_tabWidgetIconHeight)) {
                iconHeight = a.getDimensionPixelSize(R.styleable.HomeTabWidgetItem_tabWidgetIconHeight, -1);
            }

            if (a.hasValue(R.styleable.HomeTabWidgetItem_tabWidgetTextSize)) {
                textSize = a.getDimensionPixelSize(R.styleable.HomeTabWidgetItem_tabWidgetTextSize,15);
            }

            if (a.hasValue(R.styleable.HomeTabWidgetItem_tabWidgetUnreadTextSize)) {
                unreadTextSize = a.getDimensionPixelSize(R.styleable.HomeTabWidgetItem_tabWidgetUnreadTextSize,4);
            }

            textColor = a.getColorStateList(R.styleable.HomeTabWidgetItem_tabWidgetTextColor);
            unreadColor = a.getColorStateList(R.styleable.HomeTabWidgetItem_tabWidgetUnreadColor);

            if (a.hasValue(R.styleable.HomeTabWidgetItem_tabWidgetIconBottomMargin)) {
                iconBottomMargin = a.getDimensionPixelSize(R.styleable.HomeTabWidgetItem_tabWidgetIconBottomMargin,
                        -1);
            }

            if (a.hasValue(R.styleable.HomeTabWidgetItem_tabWidgetIconTopMargin)) {
                topMargin = a.getDimensionPixelSize(R.styleable.HomeTabWidgetItem_tabWidgetIconTopMargin,
                        0);
            }

            if (a.hasValue(R.styleable.HomeTabWidgetItem_tabWidgetTextBottomMargin)) {
                textBottomMargin = a.getDimensionPixelSize(R.styleable.HomeTabWidgetItem_tabWidgetTextBottomMargin,
                        0);
            }
            a.recycle();
        }
        refreshViews();
    }

    private void inflateViews() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.common_view_tab_widget_item,
                this, true);

        iconView = (ImageView) root.findViewById(R.id.ivIcon);
        titleView = (TextView) root.findViewById(R.id.tvText);
        unreadView = (TextView) root.findViewById(R.id.tvUnread);
    }

    /**
     * Writes every field into the views. Icon, text, unread text and background are applied even
     * when null, which clears them. The nullable dimension, size and color fields are applied only
     * when set. Layout params are edited in place and then assigned again at the end.
     */
    private void refreshViews() {
        iconView.setImageDrawable(icon);
        titleView.setText(text);
        unreadView.setText(unreadText);
        // View.setBackground exists only from API 16. On older devices the badge background is
        // stored in the field but never shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            unreadView.setBackground(unreadBackground);
        }

        // An empty title or badge is made GONE rather than INVISIBLE, so it gives up its space in
        // the RelativeLayout.
        if (StringUtils.isEmpty(text)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isEmpty(unreadText)) {
            unreadView.setVisibility(View.GONE);
        } else {
            unreadView.setVisibility(View.VISIBLE);
        }

        RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();

        if (iconWidth != null) {
            iconLayoutParams.width = iconWidth;
        }
        if (iconHeight != null) {
            iconLayoutParams.height = iconHeight;
        }

        if (iconBottomMargin != null) {
            iconLayoutParams.bottomMargin = iconBottomMargin;
        }

        if (textColor != null) {
            titleView.setTextColor(textColor);
        }

        if (textSize != null) {
            // Sizes come from getDimensionPixelSize already in pixels, so COMPLEX_UNIT_PX keeps
            // them from being scaled a second time.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        }

        if (unreadColor != null) {
            unreadView.setTextColor(unreadColor);
        }

        if (unreadTextSize != null) {
            unreadView.setTextSize(TypedValue.COMPLEX_UNIT_PX,unreadTextSize);
        }

        if (topMargin != null) {
            iconLayoutParams.topMargin = topMargin;
        }

        if (textBottomMargin != null) {
            titleLayoutParams.bottomMargin = textBottomMargin;
        }

        // Assigning the params again makes the new width, height and margins take effect in the
        // next layout pass.
        iconView.setLayoutParams(iconLayoutParams);
        titleView.setLayoutParams(titleLayoutParams);
    }

    public void setStyle(@StyleRes int resId) {
        TypedArray a = getContext().obtainStyledAttributes(resId, R.styleable.HomeTabWidgetItem);
        applyAttributes(a);
    }

    /**
     * 设置tab标签
     *
     * @param text 标签文字
     */
    public void setText(String text) {
        // Updates the view and the field together, so a later refreshViews shows the same text.
        // Visibility follows the same empty-text rule that refreshViews uses.
        titleView.setText(text);
        this.text = text;
        if (StringUtils.isEmpty(this.text)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置未读文字
     *
     * @param unreadText 未读文字
     */
    public void setTvUnread(String unreadText) {
        unreadView.setText(unreadText);
        this.unreadText = unreadText;
        if (StringUtils.isEmpty(this.unreadText)) {
            unreadView.setVisibility(View.GONE);
        } else {
            unreadView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置未读文字大小 单位px
     *
     * @param textSize 文字大小
     */
    public void setTvUnreadSize(int textSize) {
        // The value is in pixels, not sp. It is also kept in the field so that later refreshes
        // reapply it.
        unreadTextSize = textSize;
        unreadView.setTextSize(TypedValue.COMPLEX_UNIT_PX,unreadTextSize);
    }

    /**
     * 设置未读色
     */
    public void setUnreadColor(ColorStateList unreadColor){
        // A null color is stored but not applied, so the badge keeps its current color.
        this.unreadColor = unreadColor;
        if (this.unreadColor != null) {
            unreadView.setTextColor(this.unreadColor);
        }
    }

    /**
     * 设置未读背景
     */
    public void setUnreadBackground(Drawable unreadBackground){
        this.unreadBackground = unreadBackground;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            unreadView.setBackground(this.unreadBackground);
        }
    }

    /**
     * 设置tab图标
     *
     * @param icon 图标drawable
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
        iconView.setImageDrawable(icon);
    }


    /**
     * 设置图标宽高
     *
     * @param height 图标宽高
     */
    public void setIconSize(int width,int height,int bottomMargin){
        // Width and height are stored for later refreshes, but bottomMargin only goes into the
        // layout params. A later applyAttributes or setStyle puts iconBottomMargin back over it if
        // that field is set.
        iconWidth = width;
        iconHeight = height;
        RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        iconLayoutParams.width = iconWidth;
        iconLayoutParams.height = iconHeight;
        iconLayoutParams.bottomMargin = bottomMargin;
        iconView.setLayoutParams(iconLayoutParams);
    }

    /**
     * 设置文字大小 单位px
     */
    public void setTextSize(int textSize){
        this.textSize = textSize;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
    }

    /**
     *
     * @param topMargin 图标距离顶部
     * @param bottomMargin 文字距离底部
     */
    public void setTabMargin(int topMargin,int bottomMargin){
        // Neither margin is stored in a field. A later refresh therefore restores topMargin and
        // textBottomMargin over these values if those fields are set.
        RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();

        iconLayoutParams.topMargin = topMargin;
        titleLayoutParams.bottomMargin = bottomMargin;

        iconView.setLayoutParams(iconLayoutParams);
        titleView.setLayoutParams(titleLayoutParams);
    }

    /**
     * 设置字体颜色
     */
    public void setTextColor(ColorStateList textColor){
        this.textColor = textColor;
        // Unlike setUnreadColor, a null value is passed straight to the view.
        titleView.setTextColor(this.textColor);
    }

}
