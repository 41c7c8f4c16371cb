/*
 * Loads a bold font file from the app assets through Calligraphy's TypefaceUtils and applies it to
 * a TextView in bold style.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class MXTypefaceUtils {
	
	/**
	 * Set the textview's font to the bold typeface
	 */
	public static void applyBoldFont(Context context, TextView tv){
		AssetManager assets = context.getAssets();
		Typeface tf = TypefaceUtils.load(assets, "fonts/ProximaNova-Bold.otf");
		tv.setTypeface(tf, Typeface.BOLD);
	}
}
