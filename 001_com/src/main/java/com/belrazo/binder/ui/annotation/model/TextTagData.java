/*
 * A mutable style record shared by the text tool and bubbles. Its defaults are size 42, outline
 * width 4 and start alignment, with both colours unset.
 */
package com.belrazo.binder.ui.annotation.model;

import android.graphics.Typeface;

/**
 * Style of an annotation text: font family, bold and italic, size in pixels, text color,
 * outline color and width, and alignment ("start", "center" or "end"). A null color means the
 * color was not chosen.
 */
public class TextTagData {
    public String mFontName;
    public boolean mIsFontBold;
    public boolean mIsFontItalic;
    public float mFontSize = 42f;
    public Integer mFontColor;
    public Integer mOutlineColor;
    public float mStrokeWidth = 4f;
    public String mAlign = "start";

    /**
     * The font family in the chosen bold and italic style.
     */
    public Typeface getTypeface() {
        int style = Typeface.NORMAL;
        if (mIsFontBold && mIsFontItalic) {
            style = Typeface.BOLD_ITALIC;
        } else if (mIsFontBold) {
            style = Typeface.BOLD;
        } else if (mIsFontItalic) {
            style = Typeface.ITALIC;
        }
        // A null mFontName gives the default family in the chosen style. For example, bold and
        // italic both true give BOLD_ITALIC.
        return Typeface.create(mFontName, style);
    }
}
