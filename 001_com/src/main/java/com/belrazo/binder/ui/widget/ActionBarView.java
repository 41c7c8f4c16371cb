/*
 * Header bar with a title and a left and a right button slot. Each slot is a ViewSwitcher between
 * a text child (index 0) and an image child (index 1). The layout is inflated and colored from
 * OrgBranding once, at construction. The show and hide methods then choose the displayed child and
 * whether the slot is visible. backOnLeft records whether the left slot currently holds a back
 * button.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.branding.OrgBranding;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Default header bar view
 */
public class ActionBarView extends LinearLayout {
    private TextView titleView;
    private Button leftTextButton;
    private ImageButton leftImageButton;
    private Button rightTextButton;
    private ImageButton rightImageButton;
    private ViewSwitcher leftSwitcher;
    private ViewSwitcher rightSwitcher;
    private ImageView titleImageView;
    private View headerView;
    private View rootView;
    /**
     * Set to true only by showCustomizedBackButton and showDefaultBackButton; cleared by
     * showLeftButtonAsImage, showLeftButtonAsNormal and hideLeftButton, and left as is by
     * showLeftButton.
     */
    private boolean backOnLeft;

    public ActionBarView(Context context) {
        super(context);
        initViews(context);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflated with this view as root, so the layout's views become children of this
        // LinearLayout and rootView is this view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.action_bar_default_v2, this);

        leftTextButton = (Button) rootView.findViewById(R.id.btn_left_text);
        leftImageButton = (ImageButton) rootView.findViewById(R.id.btn_left_image);

        rightTextButton = (Button) rootView.findViewById(R.id.btn_right_text);
        rightImageButton = (ImageButton) rootView.findViewById(R.id.btn_right_image);

        titleView =  (TextView)rootView.findViewById(R.id.tv_title);
        // One line with an end ellipsis, so a long title shows as "Quarterly repo…" instead of
        // wrapping.
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        CalligraphyUtils.applyFontToTextView(context, titleView, "fonts/ProximaNova-Bold.otf");
        titleView.setHorizontallyScrolling(true);
        titleView.setLines(1);

        leftSwitcher = (ViewSwitcher) rootView.findViewById(R.id.vs_left);
        rightSwitcher = (ViewSwitcher) rootView.findViewById(R.id.vs_right);

        titleImageView = (ImageView) rootView.findViewById(R.id.iv_logo);
        headerView = rootView.findViewById(R.id.action_bar_header);

        //Whitelabeling
        headerView.setBackgroundColor(OrgBranding.getInstance().getNavBgColor());
        // With nav customization on, buttons use the nav foreground color and the title is
        // recolored too. Otherwise buttons take the branding color and the title keeps the
        // layout's color.
        if (OrgBranding.getInstance().isNavCustomizeEnabled()) {
            leftTextButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
            leftImageButton.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
            rightTextButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
            rightImageButton.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
            titleView.setTextColor(OrgBranding.getInstance().getNavFgColor());
        } else {
            leftTextButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
            leftImageButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            rightTextButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
            rightImageButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        }
    }

    public void setHeaderbarBackgroundColor(@ColorInt int color) {
        // Replaces the branding background applied in initViews.
        headerView.setBackgroundColor(color);
    }

    public void setLeftButtonTextColor(@ColorInt int color) {
        if (leftTextButton != null)
            leftTextButton.setTextColor(color);
    }

    public void setRightButtonTextColor(@ColorInt int color) {
        if (rightTextButton != null)
            rightTextButton.setTextColor(color);
    }


    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The bar itself and all four buttons share one listener, so a handler must tell them
        // apart by view id or tag.
        super.setOnClickListener(l);
        leftTextButton.setOnClickListener(l);
        leftImageButton.setOnClickListener(l);
        rightTextButton.setOnClickListener(l);
        rightImageButton.setOnClickListener(l);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // Text and logo titles exclude each other: setting one hides the other.
        titleView.setVisibility(VISIBLE);
        titleImageView.setVisibility(GONE);
    }

    public void setTitle(@StringRes int resId) {
        titleView.setText(resId);
        titleView.setVisibility(VISIBLE);
        titleImageView.setVisibility(GONE);
    }

    public void setTitleTextColor(@ColorInt int color) {
        titleView.setTextColor(color);
    }

    public void setTitleImage(@DrawableRes int resId) {
        titleImageView.setImageResource(resId);
        titleImageView.setVisibility(VISIBLE);
        titleView.setVisibility(GONE);
    }

    public void showLeftButtonAsImage(@DrawableRes int resId) {
        backOnLeft = false;
        leftImageButton.setImageResource(resId);
        leftSwitcher.setVisibility(VISIBLE);
        // Switches to child 1, the image button; the text button keeps its label and drawable.
        leftSwitcher.setDisplayedChild(1);
    }

    public void showLeftButtonAsNormal(int resId) {
        showLeftButtonAsNormal(resId, null);
    }

    public void showLeftButtonAsNormal(int resId, Object tag) {
        AssetManager am = getContext().getAssets();
        Typeface typeface = TypefaceUtils.load(am, "fonts/ProximaNova-Reg.otf");
        leftTextButton.setTypeface(typeface, Typeface.NORMAL);
        backOnLeft = false;
        // Clears a back arrow left by a back-button method before plain text is shown.
        leftTextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        leftTextButton.setText(resId);
        // The tag lets the shared click listener tell this label apart; the one-argument overload
        // passes null.
        leftTextButton.setTag(tag);
        leftSwitcher.setVisibility(VISIBLE);
        leftSwitcher.setDisplayedChild(0);
    }

    public void showRightButtonAsImage(int resId) {
        rightImageButton.setImageResource(resId);
        rightSwitcher.setVisibility(VISIBLE);
        rightSwitcher.setDisplayedChild(1);
    }

    public void showRightButtonAsNormal(int resId) {
        showRightButtonAsNormal(resId, null);
    }

    public void showRightButtonAsNormal(int resId, Object tag){
        AssetManager am = getContext().getAssets();
        Typeface typeface = TypefaceUtils.load(am, "fonts/ProximaNova-Reg.otf");
        rightTextButton.setTypeface(typeface, Typeface.NORMAL);
        // The regular and bold variants differ only in typeface and style, and both finish in
        // setRightButtonText.
        setRightButtonText(resId, tag);
    }

    public void showRightButtonAsBold(int resId) {
        showRightButtonAsBold(resId, null);
    }

    public void showRightButtonAsBold(int resId, Object tag){
        AssetManager am = getContext().getAssets();
        Typeface typeface = TypefaceUtils.load(am, "fonts/ProximaNova-Bold.otf");
        rightTextButton.setTypeface(typeface, Typeface.BOLD);
        setRightButtonText(resId, tag);
    }

    private void setRightButtonText(int resId, Object tag){
        rightTextButton.setText(resId);
        rightTextButton.setTag(tag);
        rightSwitcher.setVisibility(VISIBLE);
        rightSwitcher.setDisplayedChild(0);
    }

    public void showLeftButton() {
        leftSwitcher.setVisibility(VISIBLE);
    }

    public void hideLeftButton() {
        backOnLeft = false;
        // INVISIBLE rather than GONE keeps the slot's space in the layout.
        leftSwitcher.setVisibility(INVISIBLE);
    }

    public void showRightButton() {
        rightSwitcher.setVisibility(VISIBLE);
    }

    public void hideRightButton() {
        rightSwitcher.setVisibility(INVISIBLE);
    }

    public void setActionBarConfiguration(SimpleBarConfiguration configuration) {
        // A null configuration leaves the bar unchanged; otherwise the configuration applies
        // itself to this bar.
        if (configuration == null)
            return;
        configuration.configure(this);
    }

    public void setHeight(int height) {
        // Zero means keep the current height. Otherwise the height is written into the existing
        // LayoutParams without requestLayout, so the view must already have layout params, that
        // is, it must be in a parent.
        if (height != 0) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = height;
        }
    }

    public void showCustomizedBackButton(int textResId) {
        // Defaults to the white back drawable with black text.
        showCustomizedBackButton(R.drawable.white_navigatorbar_back, textResId, Color.BLACK);
    }

    public void showCustomizedBackButton(int imageDrawableResId, int textResId, int textColorInt) {
        backOnLeft = true;
        // The drawable sits to the left of the text in the text child, and the given color
        // replaces the branding text color set in initViews.
        leftTextButton.setCompoundDrawablesWithIntrinsicBounds(imageDrawableResId, 0, 0, 0);
        leftTextButton.setText(textResId);
        leftTextButton.setTextColor(textColorInt);
        leftSwitcher.setVisibility(VISIBLE);
        leftSwitcher.setDisplayedChild(0);
    }

    public void showDefaultBackButton(int textResId) {
        showDefaultBackButton(null, textResId);
    }

    public void showDefaultBackButton(Object tag, int textResId) {
        backOnLeft = true;
        Drawable backIcon = ContextCompat.getDrawable(getContext(), R.drawable.blue_navi_back);
        if (OrgBranding.getInstance().isNavCustomizeEnabled()) {
            // Tinted with the same filter that initViews gave the image buttons, so the arrow
            // matches the bar's other icons.
            backIcon.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
        } else {
            backIcon.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        }
        leftTextButton.setCompoundDrawablesWithIntrinsicBounds(backIcon, null, null, null);
        leftTextButton.setText(textResId);
        leftTextButton.setTag(tag);
        leftSwitcher.setVisibility(VISIBLE);
        leftSwitcher.setDisplayedChild(0);
    }

    public boolean isBackOnLeft() {
        return backOnLeft;
    }
}
