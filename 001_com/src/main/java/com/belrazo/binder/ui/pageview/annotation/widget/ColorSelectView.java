/*
 * Popup content for picking a text color and an optional outline color. It stacks a label, a
 * ColorPanel for the font color, a row with an outline label and an on/off switch, and a second
 * ColorPanel for the outline. Panel taps update fontColor or outlineColor and are forwarded to the
 * ColorSelectListener. TextStyleSelectView.INVALID_COLOR stands for no outline, and the switch
 * attaches or detaches the outline panel's listener.
 */
package com.belrazo.binder.ui.pageview.annotation.widget;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.belrazo.binder.R;

public class ColorSelectView extends LinearLayout {

    private int fontColor;
    private int outlineColor;

    private ColorSelectListener listener;
    /**
     * Shared between the initial setup and the switch handler, so turning the switch back on
     * reattaches the same callback.
     */
    private ColorPanel.OnPanelListener outlinePanelListener = new ColorPanel.OnPanelListener() {
        @Override
        public void onColorChanged(int newColor) {
            outlineColor = newColor;
            if (listener != null) {
                listener.onOutlineColor(newColor);
            }
        }
    };

    /**
     * The initial colors are stored before init runs, because init reads them to preselect
     * swatches and to set the switch.
     */
    public ColorSelectView(Context context, int fontColor, int outlineColor) {
        super(context);

        this.fontColor = fontColor;
        this.outlineColor = outlineColor;

        this.setPadding(20, 0, 20, 0);

        init();
    }

    public void init() {
        this.setOrientation(VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        TextView tvTextColor = new TextView(getContext());
        tvTextColor.setText(R.string.Text_Color);
        addView(tvTextColor, params);

        ColorPanel cpTextColor = new ColorPanel(getContext());
        cpTextColor.setPadding(0, 10, 0, 10);
        cpTextColor.setSelectedColor(fontColor);

        ColorPanel cpOutlineColor = new ColorPanel(getContext());
        cpOutlineColor.setPadding(0, 10, 0, 10);

        // When there is no outline at construction, the outline panel gets no listener, so its
        // taps only clear highlights until the switch is turned on.
        if (outlineColor != TextStyleSelectView.INVALID_COLOR) {
            cpOutlineColor.setOnPanelListener(outlinePanelListener);
            cpOutlineColor.setSelectedColor(outlineColor);
        }

        addView(cpTextColor, params);

        cpTextColor.setOnPanelListener(new ColorPanel.OnPanelListener() {
            @Override
            public void onColorChanged(int newColor) {
                fontColor = newColor;
                if (listener != null) {
                    listener.onFontColor(newColor);
                }
            }
        });

        LinearLayout linearLayout = new LinearLayout(getContext());

        TextView tvOutlineColor = new TextView(getContext());
        tvOutlineColor.setText(R.string.Text_Outline);

        linearLayout.setOrientation(HORIZONTAL);
        linearLayout.addView(tvOutlineColor, params);

        Switch switchOutline = new Switch(getContext());
        switchOutline.setChecked(outlineColor != TextStyleSelectView.INVALID_COLOR);

        linearLayout.addView(switchOutline, params);

        switchOutline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Turning the switch off resets the outline to INVALID_COLOR, clears the highlight
                // and detaches the panel listener. Turning it on only reattaches the listener, so
                // outlineColor, and the value reported just below, stay INVALID_COLOR until a
                // swatch is tapped.
                if (!checked) {
                    outlineColor = TextStyleSelectView.INVALID_COLOR;
                    cpOutlineColor.clearSelect();
                    cpOutlineColor.setOnPanelListener(null);
                } else {
                    cpOutlineColor.setOnPanelListener(outlinePanelListener);
                }
                if (listener != null) {
                    listener.onOutlineColor(outlineColor);
                }
            }
        });

        // The outline row is added after the font panel and before the outline panel, so the
        // top-to-bottom order is label, font panel, switch row, outline panel.
        addView(linearLayout, params);
        addView(cpOutlineColor, params);
    }

    public void setListener(ColorSelectListener newListener) {
        this.listener = newListener;
    }


    public interface ColorSelectListener {
        void onFontColor(int color);
        void onOutlineColor(int color);
    }
}
