/*
 * Copies text to the system clipboard and picks the API by platform level. From Honeycomb on, the
 * text goes into a plain-text ClipData; on older releases it goes through the legacy text
 * clipboard.
 */
package com.belrazo.binder.ui.util;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

public class ClipboardUtil {
    private ClipboardUtil(){};

    @SuppressLint("NewApi")
    public static void copyToClipboard(Context context, CharSequence data) {
        // A null value leaves whatever is already on the clipboard untouched.
        if(data == null)
            return;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("nimbus",data);
            clipboard.setPrimaryClip(clip);
        }else{
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(data);
        }
    }
}
