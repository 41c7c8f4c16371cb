/*
 * Auto-complete field for @-mentions. Filtering runs only on the text from the last '@' onward,
 * and a chosen suggestion replaces that part. A listener, if set, receives each filter string just
 * before the adapter filters it.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AutoCompleteTextView;

public class AutoMentionedTextView extends AutoCompleteTextView {

    private OnAutoMentionedListener listener;

    public AutoMentionedTextView(Context context) {
        super(context);
        init();
    }

    public AutoMentionedTextView(Context context, AttributeSet set) {
        super(context, set);
        init();
    }

    public AutoMentionedTextView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        init();
    }

    public void setOnAutoMentionedListener(OnAutoMentionedListener listener) {
        this.listener = listener;
    }

    private void init() {
    }

    @Override
    protected void replaceText(CharSequence text) {
        Log.d("AutoMentionedTextView", " replaceText(), " + text);
        String t = super.getText().toString();
        int index = t.lastIndexOf('@');
        // Keeps everything before the last '@' and appends '@', the trimmed choice and a space.
        // For example, "hi @jo" with "John " becomes "hi @John ". With no '@' or an empty choice,
        // the default full replacement runs.
        if (index != -1 && !TextUtils.isEmpty(text)) {
            t = t.substring(0, index);
            super.replaceText(String.format("%s@%s ", t, text.toString().trim()));
        } else {
            super.replaceText(text);
        }
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        Log.d("AutoMentionedTextView", "performFiltering(), text = " + text + ", keyCode = " + keyCode);
        String t = text.toString();
        int index = t.lastIndexOf('@');
        // With no '@', no filtering runs at all. The filter string keeps the '@', so "hi @jo"
        // filters on "@jo".
        if (index != -1) {
            String filterString = t.substring(index);
            if (listener != null)
                listener.onPerformFiltering(filterString);
            super.performFiltering(filterString, keyCode);
        }
    }

    public interface OnAutoMentionedListener {
        void onPerformFiltering(CharSequence text);
    }
}
