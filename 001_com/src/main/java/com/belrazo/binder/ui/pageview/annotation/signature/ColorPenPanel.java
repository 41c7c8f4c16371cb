/*
 * Settings panel for a pen: a vertical layout with a pen-size row, made of a label and a slider,
 * over a row of eight color swatches. The rows are built in code by initLayout. Slider moves
 * report size (progress plus one) and swatch clicks report the swatch color, both through
 * OnPanelListener, while setStrokeWidth sets the slider and label from outside without notifying
 * the listener.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrazo.binder.R;

public class ColorPenPanel extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {


    /**
     * Receiver for the panel's changes; sizes are reported in the range 1 to 20 and colors as ARGB
     * ints.
     */
    public interface OnPanelListener {
        public void onPenSizeChanged(int sizeType);

        public void onColorChanged(int color);
    }

    /**
     * Swatch colors as ARGB ints with full alpha in the top byte.
     */
    public static final int MXCOLORS[] = new int[]{
            0xff202020, 0xff333366, 0xffff0000, 0xff0066de, 0xFFFF9900, 0xFF00CC00, 0xFFFFFF00, 0xFF8B00FF
    };

    private OnPanelListener panelListener;

    public void setOnPanelListener(OnPanelListener panelListener) {
        this.panelListener = panelListener;
    }

    public ColorPenPanel(Context context) {
        super(context);
        initLayout();
    }

    public ColorPenPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public ColorPenPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    /**
     * Both rows share one LayoutParams object, so each gets 20 px above and below.
     */
    private void initLayout() {
        setOrientation(VERTICAL);
        initPenSizeRow();
        addView(penSizeLayout);
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.setMargins(0, 20, 0, 20);
        penSizeLayout.setLayoutParams(lps);

        initColorRow();
        addView(colorLayout);
        colorLayout.setLayoutParams(lps);
    }

    LinearLayout penSizeLayout;
    private SeekBar penSizeBar;
    private TextView penSizeLabel;
    private void initPenSizeRow() {
        penSizeLayout = new LinearLayout(getContext());
        penSizeLayout.setOrientation(LinearLayout.HORIZONTAL);

        penSizeLabel = new TextView(getContext());
        penSizeLabel.setText("Pen Size:");
        penSizeLayout.addView(penSizeLabel);
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.gravity = Gravity.CENTER_VERTICAL;
        lps.setMargins(20, 0, 20, 0);
        penSizeLabel.setLayoutParams(lps);

        penSizeBar = new SeekBar(getContext());
        LinearLayout.LayoutParams lps1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        penSizeBar.setLayoutParams(lps1);

        penSizeBar.setOnSeekBarChangeListener(this);
        penSizeLayout.addView(penSizeBar);
        // Example: size 5 is stored as progress 4, and the highest progress 19 is size 20.
        penSizeBar.setMax(19); // slider range is between zero and max  max=19, pen size range 1-20
    }

    private LinearLayout colorLayout;
    private ColorRoundButton colorButton7;
    private ColorRoundButton colorButton6;
    private ColorRoundButton colorButton5;
    private ColorRoundButton colorButton4;
    private ColorRoundButton colorButton3;
    private ColorRoundButton colorButton2;
    private ColorRoundButton colorButton1;
    private ColorRoundButton colorButton0;

    /**
     * Swatches are added from index 7 down to 0, so the leftmost shows MXCOLORS[7]; they share one
     * LayoutParams with weight 1, so the row width is split evenly.
     */
    private void initColorRow() {
        colorLayout = new LinearLayout(getContext());
        colorLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.setMargins(5, 5, 5, 5);
        lps.weight = 1;

        colorButton7 = new ColorRoundButton(getContext());
        colorButton7.setFilledColor(MXCOLORS[7]);
        colorButton7.setLayoutParams(lps);
        colorLayout.addView(colorButton7);
        colorButton7.setOnClickListener(this);

        colorButton6 = new ColorRoundButton(getContext());
        colorButton6.setFilledColor(MXCOLORS[6]);
        colorButton6.setLayoutParams(lps);
        colorLayout.addView(colorButton6);
        colorButton6.setOnClickListener(this);

        colorButton5 = new ColorRoundButton(getContext());
        colorButton5.setFilledColor(MXCOLORS[5]);
        colorButton5.setLayoutParams(lps);
        colorLayout.addView(colorButton5);
        colorButton5.setOnClickListener(this);

        colorButton4 = new ColorRoundButton(getContext());
        colorButton4.setFilledColor(MXCOLORS[4]);
        colorButton4.setLayoutParams(lps);
        colorLayout.addView(colorButton4);
        colorButton4.setOnClickListener(this);

        colorButton3 = new ColorRoundButton(getContext());
        colorButton3.setFilledColor(MXCOLORS[3]);
        colorButton3.setLayoutParams(lps);
        colorLayout.addView(colorButton3);
        colorButton3.setOnClickListener(this);

        colorButton2 = new ColorRoundButton(getContext());
        colorButton2.setFilledColor(MXCOLORS[2]);
        colorButton2.setLayoutParams(lps);
        colorLayout.addView(colorButton2);
        colorButton2.setOnClickListener(this);

        colorButton1 = new ColorRoundButton(getContext());
        colorButton1.setFilledColor(MXCOLORS[1]);
        colorButton1.setLayoutParams(lps);
        colorLayout.addView(colorButton1);
        colorButton1.setOnClickListener(this);

        colorButton0 = new ColorRoundButton(getContext());
        colorButton0.setFilledColor(MXCOLORS[0]);
        colorButton0.setLayoutParams(lps);
        colorLayout.addView(colorButton0);
        colorButton0.setOnClickListener(this);
    }

    public void setSelectedColor(int defaultColor) {
    }

    /**
     * The slider holds size minus one, while the label shows the size.
     */
    public void setStrokeWidth(int defaultSize) {
        if (penSizeBar != null) {
            penSizeBar.setProgress(defaultSize - 1);
        }
        if (penSizeLabel != null) {
            penSizeLabel.setText(getContext().getString(R.string.Pen_Size, defaultSize));
        }
    }


    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Every swatch is cleared first, so at most one stays selected; the clicked one is marked and
     * reported only when a listener is set.
     */
    @Override
    public void onClick(View v) {
        colorButton7.setSelected(false);
        colorButton6.setSelected(false);
        colorButton5.setSelected(false);
        colorButton4.setSelected(false);
        colorButton3.setSelected(false);
        colorButton2.setSelected(false);
        colorButton1.setSelected(false);
        colorButton0.setSelected(false);
        if (null != panelListener) {
            ColorRoundButton btn = (ColorRoundButton) v;
            panelListener.onColorChanged(btn.getFilledColor());
            btn.setSelected(true);
        }
    }

    /**
     * The label follows every progress change, including setStrokeWidth calls, but the listener
     * hears only drags by the user, so setting the size from code does not echo back.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        //may call onProgressChanged at start
        if (null != panelListener) {
            if (fromUser) {
                panelListener.onPenSizeChanged(progress + 1);
            }
        }
        if (penSizeLabel != null) {
            penSizeLabel.setText(getContext().getString(R.string.Pen_Size, progress + 1));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
