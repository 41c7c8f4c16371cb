/*
 * Shows a horizontal row of eight rounded color swatches that act as a single-choice palette. Each
 * swatch is a ColorRoundButton built from MXCOLORS and stored in a map keyed by its color, so
 * setSelectedColor can highlight the swatch that matches a stored color. Tapping a swatch clears
 * every highlight. Then, if a listener is set, it reports the swatch's fill color and highlights
 * that swatch.
 */
package com.belrazo.binder.ui.pageview.annotation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class ColorPanel extends LinearLayout implements View.OnClickListener {

    /**
     * Palette values in ARGB form. addColorButtons adds them from index 7 down to 0, so index 7 is
     * the leftmost swatch and index 0 the rightmost.
     */
    public static final int[] MXCOLORS = new int[]{0xff202020, 0xff333366, 0xffFF0000, 0xff0066DE, 0xffFF9900, 0xff00CC00, 0xffFFFF00, 0xff8B00FF};

    private OnPanelListener listener;
    private ColorRoundButton colorButton0;
    private ColorRoundButton colorButton1;
    private ColorRoundButton colorButton2;
    private ColorRoundButton colorButton3;
    private ColorRoundButton colorButton4;
    private ColorRoundButton colorButton5;
    private ColorRoundButton colorButton6;
    private ColorRoundButton colorButton7;
    /**
     * Lets setSelectedColor find a swatch by its color. The eight palette values are distinct, so
     * each swatch has its own key.
     */
    private Map<Integer, ColorRoundButton> colorButtonsByColor = new HashMap<>(8);

    public void setOnPanelListener(OnPanelListener newListener) {
        this.listener = newListener;
    }

    public ColorPanel(Context context) {
        super(context);
        init();
    }

    public ColorPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        this.setOrientation(HORIZONTAL);
        addColorButtons();
    }

    /**
     * Creates one swatch with this panel as its click handler, appends it using the shared layout
     * params and registers it in the color map.
     */
    private ColorRoundButton addColorButton(int color, LinearLayout.LayoutParams lps) {
        ColorRoundButton btn = new ColorRoundButton(getContext());
        btn.setFilledColor(color);
        btn.setOnClickListener(this);
        this.addView(btn, lps);
        this.colorButtonsByColor.put(color, btn);
        return btn;
    }

    private void addColorButtons() {
        // Each swatch asks for 56x56 pixels with a 5-pixel margin on every side. Weight 1 shares
        // any extra width equally among the eight swatches.
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(56, 56);
        lps.setMargins(5, 5, 5, 5);
        lps.weight = 1.0F;
        this.colorButton7 = this.addColorButton(MXCOLORS[7], lps);
        this.colorButton6 = this.addColorButton(MXCOLORS[6], lps);
        this.colorButton5 = this.addColorButton(MXCOLORS[5], lps);
        this.colorButton4 = this.addColorButton(MXCOLORS[4], lps);
        this.colorButton3 = this.addColorButton(MXCOLORS[3], lps);
        this.colorButton2 = this.addColorButton(MXCOLORS[2], lps);
        this.colorButton1 = this.addColorButton(MXCOLORS[1], lps);
        this.colorButton0 = this.addColorButton(MXCOLORS[0], lps);
    }

    /**
     * Clears all highlights first, so at most one swatch stays selected. A color not in MXCOLORS,
     * such as TextStyleSelectView.INVALID_COLOR, leaves no swatch selected.
     */
    public void setSelectedColor(int defaultColor) {
        this.clearSelect();
        if(this.colorButtonsByColor.containsKey(defaultColor)) {
            this.colorButtonsByColor.get(defaultColor).setSelected(true);
        }

    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void clearSelect() {
        this.colorButton7.setSelected(false);
        this.colorButton6.setSelected(false);
        this.colorButton5.setSelected(false);
        this.colorButton4.setSelected(false);
        this.colorButton3.setSelected(false);
        this.colorButton2.setSelected(false);
        this.colorButton1.setSelected(false);
        this.colorButton0.setSelected(false);
    }

    /**
     * Only swatches register this panel as their click listener, so the cast always sees a
     * ColorRoundButton. Every click clears the current highlight. The new color is reported and
     * the tapped swatch highlighted only when a listener is set, so without one the panel shows no
     * selection after a tap.
     */
    @Override
    public void onClick(View view) {
        this.clearSelect();
        if(this.listener != null) {
            ColorRoundButton btn = (ColorRoundButton)view;
            this.listener.onColorChanged(btn.getFilledColor());
            btn.setSelected(true);
        }

    }

    public interface OnPanelListener {
        void onColorChanged(int color);
    }
}
