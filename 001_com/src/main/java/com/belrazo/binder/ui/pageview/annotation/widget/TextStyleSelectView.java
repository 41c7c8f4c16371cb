/*
 * Horizontal text-formatting toolbar with, in order, font, bold, italic, smaller, bigger, a color
 * swatch, alignment, a spacer and a Done button. It keeps the current style in fields, mirrors it
 * in button icons and the swatch, and reports each user change to a TextStyleListener. Every click
 * is ignored while no listener is set. Font and color choices open FontSelectView or
 * ColorSelectView in a tooltip popup anchored to their button and fed the current values. The
 * public setters and setTextTagData load state without notifying the listener, and
 * onDetachedFromWindow closes any open popup.
 */
package com.belrazo.binder.ui.pageview.annotation.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.Space;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.coderhour.tooltip.TooltipPopupWindow;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.annotation.model.TextTagData;

import org.apache.commons.lang3.ArrayUtils;

public class TextStyleSelectView extends LinearLayout implements View.OnClickListener {

    private ImageButton fontButton;
    private ImageButton boldButton;
    private ImageButton italicButton;
    private ImageButton smallerButton;
    private ImageButton biggerButton;
    private ImageButton alignButton;
    private ColorRoundButton colorButton;
    private Button doneButton;

    private TextStyleListener listener;

    /**
     * Sentinel meaning no outline. ColorSelectView shares it, and there it also marks the outline
     * switch as off.
     */
    public static final int INVALID_COLOR = Integer.MIN_VALUE;

    /**
     * Order of the cycle the align button steps through. updateAlignIcon maps these values to
     * icons.
     */
    private static final String[] alignValues = { "start", "center", "end"};
    private String fontName;
    private String align = "center";
    private boolean bold = false;
    private boolean italic = false;
    /**
     * Starts at 0, while init paints the swatch red. setFontColor brings the field and the swatch
     * in line.
     */
    private int fontColor;
    /**
     * Starts as INVALID_COLOR, so the swatch shows no outline until one is set.
     */
    private int outlineColor = INVALID_COLOR;

    /**
     * Both popups are kept in fields so a repeated click can dismiss the previous popup and
     * onDetachedFromWindow can close it.
     */
    private TooltipPopupWindow fontPopup;
    private TooltipPopupWindow colorPopup;

    public TextStyleSelectView(Context context) {
        super(context);

        init();
    }

    public TextStyleSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * Builds an icon button with this toolbar as its click handler and appends it, so the order of
     * calls in init fixes the button order.
     */
    private ImageButton addImageButton(int res, int resBackground, LinearLayout.LayoutParams params) {
        ImageButton btn = new ImageButton(getContext());
        btn.setImageDrawable(ContextCompat.getDrawable(getContext(), res));
        btn.setBackgroundResource(resBackground);
        btn.setOnClickListener(this);

        addView(btn, params);

        return btn;
    }

    public void init() {
        this.setBackgroundResource(R.drawable.general_toolbar_bg);

        // Resolves the theme's selectableItemBackground so the buttons show the standard touch
        // feedback. resourceId holds the drawable reference passed to each button.
        TypedValue outValue = new TypedValue();
        this.getContext().getTheme().resolveAttribute(
                android.R.attr.selectableItemBackground,
                outValue, true);

        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 10, 0);
        params.gravity = Gravity.CENTER_VERTICAL;

        fontButton = addImageButton(R.drawable.text_font, outValue.resourceId, params);
        boldButton = addImageButton(R.drawable.text_font_bold, outValue.resourceId, params);
        italicButton = addImageButton(R.drawable.text_font_italic, outValue.resourceId, params);
        smallerButton = addImageButton(R.drawable.text_font_small, outValue.resourceId, params);
        biggerButton = addImageButton(R.drawable.text_font_bigger, outValue.resourceId, params);

        // The swatch is a ColorRoundButton rather than an icon. Its fill shows the font color and
        // its outline, when selected, shows the outline color.
        this.colorButton = new ColorRoundButton(this.getContext());
        this.colorButton.setFilledColor(Color.RED);
        this.colorButton.setOnClickListener(this);

        LinearLayout.LayoutParams paramsForColorBtn = new LayoutParams(56, 56);
        paramsForColorBtn.setMargins(10, 0, 10, 0);
        paramsForColorBtn.gravity = Gravity.CENTER_VERTICAL;
        addView(this.colorButton, paramsForColorBtn);

        alignButton = addImageButton(R.drawable.text_center_selected, outValue.resourceId, params);

        // Zero width with weight 1 makes the Space take all leftover width, which pushes Done to
        // the right end.
        LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        addView(new Space(getContext()), spaceParams);

        doneButton = new Button(getContext());
        doneButton.setText(R.string.Done);
        doneButton.setOnClickListener(this);
        doneButton.setBackgroundResource(outValue.resourceId);

        addView(doneButton, params);
    }

    public void setListener(TextStyleListener newListener) {
        this.listener = newListener;
    }

    @Override
    public void onClick(View view) {
        // Every action is skipped while no listener is set, including opening the popups.
        if (listener != null){
            if (view == fontButton){
                // Dismisses any popup still showing before a new one replaces the field. A fresh
                // FontSelectView is built each time, so its check mark reflects the current
                // fontName.
                if (fontPopup != null && fontPopup.isShowing()) {
                    fontPopup.dismiss();
                }
                FontSelectView popupWindowView = new FontSelectView(getContext(), fontName);
                fontPopup = new TooltipPopupWindow(popupWindowView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                popupWindowView.setListener(new FontSelectView.FontListener() {
                    @Override
                    public void onFont(String fontName) {
                        Log.d("TextStyleSelectView", "onFont() called with: fontName = [" + fontName + "]");

                        // The chosen name is stored and reported, and the popup closed, only when
                        // a listener is set at that moment.
                        if (listener != null){
                            TextStyleSelectView.this.fontName = fontName;
                            TextStyleSelectView.this.listener.onFont(fontName);
                            fontPopup.dismiss();
                        }
                    }
                });
                // show needs the decor view of the hosting window, so getContext() must be an
                // Activity. Any other context throws ClassCastException here.
                fontPopup.setWindowPosition(1)
                        .setAnchorView(fontButton)
                        .setOutsideTouchableChain(true)
                        .setBackgroundColorResource(R.color.mxGray)
                        .show(((Activity)getContext()).getWindow().getDecorView());
            } else if(view == boldButton){

                // Flips the flag, swaps the icon and reports the new value. setBold does the first
                // two steps without reporting.
                bold = !bold;
                updateBoldIcon();
                listener.onFontBold(bold);
            } else if(view == italicButton){

                italic = !italic;
                updateItalicIcon();
                listener.onFontItalic(italic);
            } else if(view == this.colorButton){

                if (colorPopup != null && colorPopup.isShowing()) {
                    colorPopup.dismiss();
                }
                // Passes the current colors so the popup opens with the matching swatches
                // highlighted and the outline switch on or off.
                ColorSelectView popupWindowView = new ColorSelectView(getContext(), fontColor, outlineColor);
                popupWindowView.setListener(new ColorSelectView.ColorSelectListener() {
                    @Override
                    public void onFontColor(int color) {
                        // The swatch fill follows the picked color at once. The stored fontColor
                        // and the callback depend on a listener being set.
                        colorButton.setFilledColor(color);
                        if (listener != null){
                            fontColor = color;
                            listener.onFontColor(color);
                        }
                    }

                    @Override
                    public void onOutlineColor(int color) {
                        // INVALID_COLOR hides the swatch outline, and any other value shows it in
                        // that color. setOutlineColor applies the same mapping.
                        if (color != INVALID_COLOR) {
                            colorButton.setSelected(true);
                            colorButton.setStrokeColor(color);
                        } else {
                            colorButton.setSelected(false);
                        }
                        if (listener != null){
                            outlineColor = color;
                            listener.onOutlineColor(outlineColor);
                        }
                    }
                });

                colorPopup = new TooltipPopupWindow(popupWindowView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                        .setWindowPosition(4)
                        .setAnchorView(colorButton)
                        .setOutsideTouchableChain(true)
                        .setBackgroundColorResource(R.color.mxGray);
                colorPopup.show(((Activity)getContext()).getWindow().getDecorView());
            } else if(view == alignButton){

                // Steps to the next value, wrapping around. Center (1) goes to end (2), and end
                // (2) goes back to start (0). An align value not in the list gives -1 and so
                // becomes start (0). This includes null, and also "Center", since indexOf compares
                // exactly.
                int current = ArrayUtils.indexOf(alignValues, align);

                if(current == alignValues.length - 1){
                    current = 0;
                } else {
                    current++;
                }

                align = alignValues[current];

                updateAlignIcon();
                listener.onAlign(align);
            } else if(view == doneButton){

                // Done and the two size buttons carry no state here; they only notify the
                // listener.
                listener.onTextEditDone();
            } else if (view == smallerButton) {
                listener.onFontSizeSmaller();
            } else if (view == biggerButton) {
                listener.onFontSizeBigger();
            }
        }

    }

    private void updateBoldIcon() {
        this.boldButton.setImageDrawable(ContextCompat.getDrawable(this.getContext(), bold ? R.drawable.text_font_bold_selected : R.drawable.text_font_bold));
    }


    private void updateItalicIcon() {
        this.italicButton.setImageDrawable(ContextCompat.getDrawable(this.getContext(), italic ? R.drawable.text_font_italic_selected : R.drawable.text_font_italic));
    }

    /**
     * Chooses the icon by case-insensitive match. Start and end get their own icons, and every
     * other value, including center, gets the center icon.
     */
    private void updateAlignIcon() {
        int res = R.drawable.text_center_selected;

        if("start".equalsIgnoreCase(align)){
            res = R.drawable.text_left_selected;
        } else if("end".equalsIgnoreCase(align)){
            res = R.drawable.text_right_selected;
        }

        this.alignButton.setImageDrawable(ContextCompat.getDrawable(this.getContext(), res));
    }

    /**
     * These setters load existing state: they update fields and visuals but never call the
     * listener.
     */
    public void setBold(boolean isBold) {
        this.bold = isBold;
        updateBoldIcon();
    }


    public void setItalic(boolean isItalic) {
        this.italic = isItalic;
        updateItalicIcon();
    }

    public void setAlign(String newAlign) {
        this.align = newAlign;
        updateAlignIcon();
    }

    public void setFontColor(int color) {
        this.fontColor = color;
        this.colorButton.setFilledColor(fontColor);
    }

    public void setOutlineColor(int color) {
        this.outlineColor = color;
        if (color != INVALID_COLOR) {
            colorButton.setSelected(true);
            colorButton.setStrokeColor(outlineColor);
        } else {
            colorButton.setSelected(false);
        }
    }

    /**
     * Only stored here; the name is passed to the next FontSelectView that opens.
     */
    public void setFontName(String name) {
        this.fontName = name;
    }

    /**
     * Copies a tag's style into the toolbar. The outline is applied only when mOutlineColor is
     * non-null; otherwise the toolbar keeps whatever outline state it already had.
     */
    public void setTextTagData(TextTagData textTagData) {
        this.setBold(textTagData.mIsFontBold);
        this.setItalic(textTagData.mIsFontItalic);
        this.setAlign(textTagData.mAlign);
        this.setFontName(textTagData.mFontName);
        this.setFontColor(textTagData.mFontColor);
        if (textTagData.mOutlineColor != null) {
            this.setOutlineColor(textTagData.mOutlineColor);
        }
    }

    /**
     * GONE removes the button from the layout, so the remaining controls close the gap.
     */
    public void hideAlignButton() {
        this.alignButton.setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Closes any popup that would otherwise stay on screen after the toolbar leaves the
        // window.
        if (fontPopup != null && fontPopup.isShowing()) {
            fontPopup.dismiss();
        }

        if (colorPopup != null && colorPopup.isShowing()) {
            colorPopup.dismiss();
        }
    }

    public interface TextStyleListener {
        void onFont(String fontName);

        void onFontBold(boolean isBold);

        void onFontItalic(boolean isItalic);

        void onFontColor(int color);

        void onOutlineColor(int color);

        void onAlign(String align);

        void onTextEditDone();

        void onFontSizeSmaller();

        void onFontSizeBigger();
    }
}
