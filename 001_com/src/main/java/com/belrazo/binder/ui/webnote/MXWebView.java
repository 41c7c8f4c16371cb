/*
 * A WebView that tells the input method it is a text editor and keeps the input connection it
 * hands out in a public field. Other code can then read the keyboard connection for the page
 * through that field.
 */
package com.belrazo.binder.ui.webnote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

/**
 * WebView for providing a BaseInputConnection
 */
public class MXWebView extends WebView {

    /**
     * Stays null until the system first asks this view for an input connection, and is replaced on
     * each later request.
     */
    public BaseInputConnection inputConnection;

    public MXWebView(Context context) {
        super(context);
    }

    public MXWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MXWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MXWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Returning true lets the input method treat this view as editable text and show a
        // keyboard for it.
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The cast requires the WebView's own connection to be a BaseInputConnection, otherwise it
        // throws ClassCastException; a null from super leaves the field null.
        inputConnection = (BaseInputConnection)super.onCreateInputConnection(outAttrs);
        return inputConnection;
    }
}
