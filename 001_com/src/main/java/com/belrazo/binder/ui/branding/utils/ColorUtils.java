/*
 * Computes lighter or darker versions of an ARGB color channel by channel, rounding each result
 * and clamping it to 0..255.
 */
package com.belrazo.binder.ui.branding.utils;

import android.graphics.Color;

/**
 * Shades of a branding color. The factor is a share from 0 to 1: lighter moves each channel that
 * share of the way to white, darker that share of the way to black. Alpha is kept.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    public static int lighter(int color, float factor) {
        // E.g. red 128 with factor 0.5: 128 + 127 × 0.5 = 191.5, which rounds to 192; darker with
        // the same values gives 128 × 0.5 = 64.
        int r = Math.round(Color.red(color) + (255 - Color.red(color)) * factor);
        int g = Math.round(Color.green(color) + (255 - Color.green(color)) * factor);
        int b = Math.round(Color.blue(color) + (255 - Color.blue(color)) * factor);
        return Color.argb(Color.alpha(color), clamp(r), clamp(g), clamp(b));
    }

    public static int darker(int color, float factor) {
        int r = Math.round(Color.red(color) * (1f - factor));
        int g = Math.round(Color.green(color) * (1f - factor));
        int b = Math.round(Color.blue(color) * (1f - factor));
        return Color.argb(Color.alpha(color), clamp(r), clamp(g), clamp(b));
    }

    /**
     * Only takes effect for a factor outside 0..1, e.g. lighter with 1.5 on a channel of 128 gives
     * 319, which is held at 255.
     */
    private static int clamp(int channel) {
        return Math.max(0, Math.min(255, channel));
    }
}
