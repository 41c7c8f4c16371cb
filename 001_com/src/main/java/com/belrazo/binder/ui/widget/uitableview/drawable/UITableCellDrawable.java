/*
 * Builds a two-state background for table cells. Each state is a top-to-bottom gradient rectangle
 * with a 1 px stroke and the same corner radii. The two states differ only in the color array they
 * use.
 */
package com.belrazo.binder.ui.widget.uitableview.drawable;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class UITableCellDrawable extends StateListDrawable {

    public UITableCellDrawable(float paddingTop, float paddingBottom, int[] colorDefault,
                               int[] colorPressed, int colorStroke) {
        // Added first so that it matches whenever the view is not pressed. The pressed entry below
        // covers the other case.
        addState(new int[]{-android.R.attr.state_pressed},
                createGradientDrawable(paddingTop, paddingBottom, colorDefault, colorStroke));
        addState(new int[]{android.R.attr.state_pressed},
                createGradientDrawable(paddingTop, paddingBottom, colorPressed, colorStroke));
    }

    private GradientDrawable createGradientDrawable(float paddingTop, float paddingBottom,
                                                    int[] colors, int colorStroke) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setGradientRadius(270.0f);
        // The stroke width is 1 px, and both states share the same stroke color.
        drawable.setStroke(1, colorStroke);
        drawable.setCornerRadii(createCornerRadii(paddingTop, paddingBottom));
        return drawable;
    }

    /**
     * Fills the eight values that GradientDrawable expects as x/y pairs for the top-left,
     * top-right, bottom-right and bottom-left corners. The top two corners get paddingTop and the
     * bottom two get paddingBottom, so paddingTop 8 with paddingBottom 0 rounds only the top edge.
     */
    private float[] createCornerRadii(float paddingTop, float paddingBottom) {
        float[] radii = new float[8];
        for (int i = 0; i < 4; i++) {
            radii[i] = paddingTop;
        }
        for (int i = 4; i < 8; i++) {
            radii[i] = paddingBottom;
        }
        return radii;
    }

}
